/*
 * Reads entries from the word table of a named SQLite database and decodes their info text through
 * DesUtil.Descode. Entries are keyed by tid and ordered by num. The methods return one entry for a
 * given tid and num, all entries for a tid, or the number of distinct num values under a tid. Each
 * method sets the database name on Constant, opens a readable database through Helper, and closes
 * both cursor and database before returning.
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

public class MyWordDao extends Helper {

	private Context context;

	public MyWordDao(Context context) {
		this.context = context;
		Constant.init(context);
	}

	/**
	 * 根据ID和序号获取对应项
	 * 
	 * @param id
	 * @param num
	 * @param dbName
	 */
	public MyWord searchById(int id, int num, String dbName) {
		Constant.setDB(dbName);
		// Stays null when no row matches tid and num; when several rows match, each loop pass
		// replaces the model, so the last row read is returned.
		MyWord model = null;
		SQLiteDatabase db = super.getReadableDatabase();
		String selection = "tid=? and num=?";
		String selectionArgs[] = { id + "", num + "" };
		String orderBy = "num";
		Cursor cursor = db.query(Constant.DB_WORD, null, selection, selectionArgs,
				null, null, orderBy);
		while (cursor.moveToNext()) {
			model = new MyWord();
			model.id = cursor.getInt(cursor.getColumnIndex("id"));
			model.info = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("info")),
					"w+7v_i4s");
			model.num = cursor.getInt(cursor.getColumnIndex("num"));
			model.tid = cursor.getInt(cursor.getColumnIndex("tid"));
		}
		cursor.close();
		db.close();
		return model;
	}
	/**
	 * 根据ID获取对应项
	 * 
	 * @param id
	 * @param dbName
	 */
	public List<MyWord> searchById(int id, String dbName) {
		Constant.setDB(dbName);
		List<MyWord> all = new ArrayList<MyWord>();
		MyWord model;
		SQLiteDatabase db = super.getReadableDatabase();
		String selection = "tid=?";
		String selectionArgs[] = { id + ""  };
		String orderBy = "num";
		Cursor cursor = db.query(Constant.DB_WORD, null, selection, selectionArgs,
				null, null,  orderBy);
		while (cursor.moveToNext()) {
			model = new MyWord();
			model.id = cursor.getInt(cursor.getColumnIndex("id"));
			model.info = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("info")),
					"w+7v_i4s");
			model.num = cursor.getInt(cursor.getColumnIndex("num"));
			model.tid = cursor.getInt(cursor.getColumnIndex("tid"));
			all.add(model);
		}
		cursor.close();
		db.close();
		return all;
	}
	/**
	 * 获取几页
	 * 
	 * @param id
	 * @param dbName
	 */
	public int searchTotal(int id, String dbName) {
		Constant.setDB(dbName);
		int total = -1;
		SQLiteDatabase db = super.getReadableDatabase();
		// Counts distinct num values, not rows: a tid with rows numbered 1, 1, 2 and 3 gives 3.
		String columns[] = { "count(DISTINCT num) as total" };
		String selection = "tid=?";
		String selectionArgs[] = { id + "" };
		Cursor cursor = db.query(Constant.DB_WORD, columns, selection, selectionArgs,
				null, null, "num");
		if (cursor.moveToNext()) {
			total = cursor.getInt(cursor.getColumnIndex("total"));
		}
		cursor.close();
		db.close();
		return total;
	}

}
