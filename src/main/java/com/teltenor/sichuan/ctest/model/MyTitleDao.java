/*
 * Reads chapter rows from the title table of a named SQLite database through the inherited Helper
 * and turns each row into a MyTitle whose title text has passed through DesUtil.Descode. Every
 * query method follows the same sequence: hand dbName to Constant.setDB, open a readable database,
 * query Constant.DB_TITLE, copy the columns into models, then close the cursor and the database
 * before returning. Lists come back ordered by num, and lookups filter by bkid or by id.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.Helper;

import java.util.ArrayList;
import java.util.List;

public class MyTitleDao extends Helper {

	private Context context;

	/**
	 * Constant.init receives the context here, before any query method calls Constant.setDB.
	 */
	public MyTitleDao(Context context) {
		this.context = context;
		Constant.init(context);
	}

	/**
	 * 获取所有章节
	 */
	public List<MyTitle> searchAll(String dbName) {
		Constant.setDB(dbName);
		MyTitle model;
		List<MyTitle> all = new ArrayList<MyTitle>();
		SQLiteDatabase db = super.getReadableDatabase();
		String orderBy = "num";
		// Passing null for columns selects every column; the only clause is ORDER BY num, so
		// chapters come back in ascending num order.
		Cursor cursor = db.query(Constant.DB_TITLE, null, null, null, null, null,
				orderBy);
		while (cursor.moveToNext()) {
			model = new MyTitle();
			model.id = cursor.getInt(cursor.getColumnIndex("id"));
			// The stored title is passed to DesUtil.Descode with a fixed key string, the same one
			// every read in this class and in MyWordDao uses.
			model.title = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("title")),
					"w+7v_i4s");
			model.bkid = cursor.getInt(cursor.getColumnIndex("bkid"));
			model.num = cursor.getInt(cursor.getColumnIndex("num"));
			model.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
			all.add(model);
		}
		// Cursor and database are closed on every call, so each method opens its own connection
		// and the returned models keep no link to the cursor.
		cursor.close();
		db.close();
		return all;
	}

	public int searchTotalByBid(int bid, String dbName) {
		Constant.setDB(dbName);
		// -1 stays only if the cursor has no row; a count without GROUP BY returns one row, so a
		// bid with no chapters gives 0.
		int total = -1;
		SQLiteDatabase db = super.getReadableDatabase();
		String columns[] = { "count(*) as total" };
		String selection = "bkid=?";
		String selectionArgs[] = { bid + "" };
		Cursor cursor = db.query(Constant.DB_TITLE, columns, selection, selectionArgs, null,
				null, null);
		if (cursor.moveToNext())
			total = cursor.getInt(cursor.getColumnIndex("total"));
		cursor.close();
		db.close();
		return total;
	}

	/**
	 * 获取某目录下对应的章节
	 */
	public List<MyTitle> searchAllByBid(int bid, String dbName) {
		Constant.setDB(dbName);
		MyTitle model;
		List<MyTitle> all = new ArrayList<MyTitle>();
		SQLiteDatabase db = super.getReadableDatabase();
		String selection = "bkid=?";
		String selectionArgs[] = { bid + "" };
		String orderBy = "num";
		Cursor cursor = db.query(Constant.DB_TITLE, null, selection, selectionArgs,
				null, null, orderBy);
		while (cursor.moveToNext()) {
			model = new MyTitle();
			model.id = cursor.getInt(cursor.getColumnIndex("id"));
			model.title = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("title")),
					"w+7v_i4s");
			model.bkid = cursor.getInt(cursor.getColumnIndex("bkid"));
			model.num = cursor.getInt(cursor.getColumnIndex("num"));
			model.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
			all.add(model);
		}
		cursor.close();
		db.close();
		return all;
	}

	/**
	 * Same column mapping as the list methods, written into one pre-built model: with no matching
	 * id a default MyTitle (id 0, title null) is returned rather than null, and with several
	 * matches the last row read wins.
	 */
	public MyTitle searchAll(int id, String dbName) {
		Constant.setDB(dbName);
		MyTitle model = new MyTitle();
		SQLiteDatabase db = super.getReadableDatabase();
		String selection = "id=?";
		String selectionArgs[] = { id + "" };
		Cursor cursor = db
				.query(Constant.DB_TITLE, null, selection, selectionArgs, null,
						null, null);
		while (cursor.moveToNext()) {
			model.id = cursor.getInt(cursor.getColumnIndex("id"));
			model.title = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("title")),
					"w+7v_i4s");
			model.bkid = cursor.getInt(cursor.getColumnIndex("bkid"));
			model.num = cursor.getInt(cursor.getColumnIndex("num"));
			model.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
		}
		cursor.close();
		db.close();
		return model;
	}
}
