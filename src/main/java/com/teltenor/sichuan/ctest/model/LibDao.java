/*
 * Reads and writes the Constant.DB_LIB book catalogue. Rows are matched on the stored name column,
 * which search methods return as oName alongside a Descode-decoded name. add inserts new rows or
 * rewrites rows whose cversion changed, calling Constant.clearWeb whenever it writes, while update
 * changes only dbversion, isready and isdown. Every method calls Constant.setRS with DB_PATH/DB_R
 * before opening the database through Helper. Most failures are swallowed: boolean methods return
 * false, getMax 0, getById null, and list and single-row searches null. searchLibItems groups
 * searchAll results into rows of three.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.Helper;

import java.util.ArrayList;
import java.util.List;

public class LibDao extends Helper {
	private Context context;

	public LibDao(Context context) {
		this.context = context;
		Constant.init(context);
	}

	/**
	 * True when at least one row has isready 0. Unlike the other queries here it has no try, so
	 * database errors reach the caller.
	 */
	public boolean noReady() {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean b = false;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query(Constant.DB_LIB, null, "isready=?",
				new String[] { "0" }, null, null, null);
		b = cursor.moveToNext();
		cursor.close();
		db.close();
		return b;
	}

	// 这是用oname来判断
	public boolean isExists(String oName) {
		// Compares against the stored (encoded) name column, so callers pass that form rather than
		// the decoded name. Errors give false.
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean intag = false;
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, "name=?",
					new String[] { oName }, null, null, null);
			while (cursor.moveToNext()) {
				intag = true;
				break;
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}
		return intag;
	}

	// 已下载，即isdown = 1
	public boolean isDown(String oName) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean intag = false;
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			// Matches only rows whose isdown column is exactly 1.
			Cursor cursor = db.query(Constant.DB_LIB, null, "isdown = 1 and name=?",
					new String[] { oName }, null, null, null);
			while (cursor.moveToNext()) {
				intag = true;
				break;
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}
		return intag;
	}

	// 是否更新过
	public boolean isUpdate(String oName) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean intag = false;
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			// Compares two columns of the same row in SQL, so the result is true when that row's
			// dbversion equals its cversion.
			Cursor cursor = db.query(Constant.DB_LIB, null,
					"dbversion = cversion and name=?",
					new String[] { oName }, null, null, null);
			while (cursor.moveToNext()) {
				intag = true;
				break;
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}
		return intag;
	}

	/**
	 * Matches on lib.oName and writes only dbversion, isready and isdown. Returns true only when
	 * db.update reports at least one changed row, so an unknown name gives false.
	 */
	public boolean update(Lib lib) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean b = false;
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("dbversion", lib.dbversion);
			cv.put("isready", lib.isready);
			cv.put("isdown", lib.isdown);
			long result = db.update(Constant.DB_LIB, cv, "name=?",
					new String[] { lib.oName });
			db.close();
			if (result > 0)
				b = true;
			else
				b = false;
		} catch (Exception ex) {

		}
		return b;
	}


	// 不存在则新增，版本变化则更新
	public boolean add(Lib lib) {
		// dbversion is written only on insert, so updating an existing row keeps its local
		// dbversion. Example: if the stored cversion is 3 and lib.cversion is 4, the row is
		// rewritten and true is returned. If lib.cversion is also 3, nothing is written, result
		// stays 0 and the method returns false.
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean b = false;
		try {
			long result = 0;
			SQLiteDatabase db = super.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("name", lib.name);
			cv.put("num", lib.num);
			cv.put("mylevel", lib.mylevel);
			cv.put("dbico", lib.ico);
			cv.put("db", lib.db);
			cv.put("isready", lib.isready);
			cv.put("otype", lib.otype);
			cv.put("btype", lib.btype);
			cv.put("isdown", lib.isdown);
			cv.put("rtime", lib.rtime);
			cv.put("utime", lib.utime);
			cv.put("cversion", lib.cversion);
			// Presence is tested with lib.name, but the lookup and update use lib.oName. An
			// existing row is rewritten only when both hold the same stored name.
			if (!isExists(lib.name)) {
				cv.put("dbversion", lib.dbversion);
				result = db.insert(Constant.DB_LIB, null, cv);
				Constant.clearWeb();
			} else {
				Lib lb = searchByName(lib.oName);
				// If searchByName fails and returns null, this throws into the empty catch and add
				// returns false.
				if (lb.cversion != lib.cversion) {
					result = db
							.update(Constant.DB_LIB, cv, "name=?",
									new String[] { lib.oName });
					Constant.clearWeb();
				}
			}
			db.close();
			if (result > 0)
				b = true;
			else
				b = false;
		} catch (Exception ex) {

		}
		return b;
	}
	
	// 最大num
	public int getMax() {
		// Reads the aggregate through the alias num. Any error returns 0.
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		int x = 0;
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, new String[] { "max(num) as num" }, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				x = cursor.getInt(cursor.getColumnIndex("num"));
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}
		return x;
	}

	/**
	 * Returns the db column of the row with this id, or null when none matches or the query fails.
	 */
	public String getById(int id){
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		String url = null;
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, "id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			while (cursor.moveToNext()) {
				url = cursor.getString(cursor.getColumnIndex("db"));
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}
		return url;
	}

	/**
	 * Returns rows with isdown 0, filling only oName, name, db and dbversion; the other fields
	 * keep Java defaults.
	 */
	public List<Lib> searchAllNoDown() {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		List<Lib> libs = new ArrayList<Lib>();
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, "isdown=?",
					new String[] { "0" }, null, null, null);
			while (cursor.moveToNext()) {
				Lib lb = new Lib();
				lb.oName = cursor.getString(cursor.getColumnIndex("name"));
				lb.name = DesUtil.Descode(
						cursor.getString(cursor.getColumnIndex("name")),
						"w+7v_i4s");
				lb.db = cursor.getString(cursor.getColumnIndex("db"));
				lb.dbversion = cursor.getInt(cursor.getColumnIndex("dbversion"));
				libs.add(lb);
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {
			libs = null;
		}
		return libs;
	}

	/**
	 * Returns rows with isready 0. name is not decoded here, and a null dbico makes split throw,
	 * which turns the whole result into null.
	 */
	public List<Lib> searchAllNo() {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		List<Lib> libs = new ArrayList<Lib>();
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, "isready=?",
					new String[] { "0" }, null, null, null);
			while (cursor.moveToNext()) {
				Lib lb = new Lib();
				lb.oName = cursor.getString(cursor.getColumnIndex("name"));
				lb.dbico = cursor.getString(cursor.getColumnIndex("dbico")).split("-");
				lb.db = cursor.getString(cursor.getColumnIndex("db"));
				lb.dbversion = cursor.getInt(cursor.getColumnIndex("dbversion"));
				lb.isdown = cursor.getInt(cursor.getColumnIndex("isdown"));
				libs.add(lb);
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {
			libs = null;
		}
		return libs;
	}

	/**
	 * With no match this returns an empty Lib (id 0, null strings), not null. With several matches
	 * ordered by num, the last one, with the largest num, overwrites the others. null means the
	 * query failed.
	 */
	public Lib searchByName(String oName) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		Lib lb = new Lib();
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, "name=?",
					new String[] { oName }, null, null, "num");
			while (cursor.moveToNext()) {
				lb.id = cursor.getInt(cursor.getColumnIndex("id"));
				lb.oName = cursor.getString(cursor.getColumnIndex("name"));
				lb.name = DesUtil.Descode(
						cursor.getString(cursor.getColumnIndex("name")),
						"w+7v_i4s");
				lb.num = cursor.getInt(cursor.getColumnIndex("num"));
				lb.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
				lb.dbico = cursor.getString(cursor.getColumnIndex("dbico")).split("-");
				lb.db = cursor.getString(cursor.getColumnIndex("db"));
				lb.dbversion = cursor.getInt(cursor.getColumnIndex("dbversion"));
				lb.isready = cursor.getInt(cursor.getColumnIndex("isready"));
				lb.otype = cursor.getInt(cursor.getColumnIndex("otype"));
				lb.btype = cursor.getInt(cursor.getColumnIndex("btype"));
				lb.isdown = cursor.getInt(cursor.getColumnIndex("isdown"));
				lb.rtime = cursor.getString(cursor.getColumnIndex("rtime"));
				lb.utime = cursor.getString(cursor.getColumnIndex("utime"));
				lb.cversion = cursor.getInt(cursor.getColumnIndex("cversion"));
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {
			lb = null;
		}
		return lb;
	}
	
	/**
	 * Same filling rules as searchByName, but matched on the db column.
	 */
	public Lib searchByDB(String dbname) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		Lib lb = new Lib();
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, "db=?",
					new String[] { dbname }, null, null, "num");
			while (cursor.moveToNext()) {
				lb.id = cursor.getInt(cursor.getColumnIndex("id"));
				lb.oName = cursor.getString(cursor.getColumnIndex("name"));
				lb.name = DesUtil.Descode(
						cursor.getString(cursor.getColumnIndex("name")),
						"w+7v_i4s");
				lb.num = cursor.getInt(cursor.getColumnIndex("num"));
				lb.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
				lb.dbico = cursor.getString(cursor.getColumnIndex("dbico")).split("-");
				lb.db = cursor.getString(cursor.getColumnIndex("db"));
				lb.dbversion = cursor.getInt(cursor.getColumnIndex("dbversion"));
				lb.isready = cursor.getInt(cursor.getColumnIndex("isready"));
				lb.otype = cursor.getInt(cursor.getColumnIndex("otype"));
				lb.btype = cursor.getInt(cursor.getColumnIndex("btype"));
				lb.isdown = cursor.getInt(cursor.getColumnIndex("isdown"));
				lb.rtime = cursor.getString(cursor.getColumnIndex("rtime"));
				lb.utime = cursor.getString(cursor.getColumnIndex("utime"));
				lb.cversion = cursor.getInt(cursor.getColumnIndex("cversion"));
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {
			lb = null;
		}
		return lb;
	}

	/**
	 * All rows in ascending num order; any failure, such as a null dbico, returns null instead of
	 * a partial list.
	 */
	public List<Lib> searchAll() {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		List<Lib> libs = new ArrayList<Lib>();
		try {
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cursor = db.query(Constant.DB_LIB, null, null, null, null, null, "num");
			while (cursor.moveToNext()) {
				Lib lb = new Lib();
				lb.id = cursor.getInt(cursor.getColumnIndex("id"));
				lb.oName = cursor.getString(cursor.getColumnIndex("name"));
				lb.name = DesUtil.Descode(
						cursor.getString(cursor.getColumnIndex("name")),
						"w+7v_i4s");
				lb.num = cursor.getInt(cursor.getColumnIndex("num"));
				lb.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
				lb.dbico = cursor.getString(cursor.getColumnIndex("dbico")).split("-");
				lb.db = cursor.getString(cursor.getColumnIndex("db"));
				lb.dbversion = cursor.getInt(cursor.getColumnIndex("dbversion"));
				lb.isready = cursor.getInt(cursor.getColumnIndex("isready"));
				lb.otype = cursor.getInt(cursor.getColumnIndex("otype"));
				lb.btype = cursor.getInt(cursor.getColumnIndex("btype"));
				lb.isdown = cursor.getInt(cursor.getColumnIndex("isdown"));
				lb.rtime = cursor.getString(cursor.getColumnIndex("rtime"));
				lb.utime = cursor.getString(cursor.getColumnIndex("utime"));
				lb.cversion = cursor.getInt(cursor.getColumnIndex("cversion"));
				libs.add(lb);
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {
			libs = null;
		}
		return libs;
	}

	// 返回主页上的对象，3个一行
	public List<LibItem> searchLibItems(int len) {
		// Example with 7 books and len 4: the rows are [0,1,2], [3,4,5] and [6,null,null], then
		// one all-null row is added to reach 4. If len is at most the filled row count, no padding
		// is added. A null from searchAll is passed on.
		List<Lib> libs = searchAll();
		if (libs != null) {
			int i = 0;
			List<LibItem> items = new ArrayList<LibItem>();
			LibItem li = null;
			for (Lib lb : libs) {
				if (i % 3 == 0) {
					li = new LibItem();
					items.add(li);
					// Resetting at every new row keeps i in 0..2, the bounds of LibItem.libs.
					i = 0;
				}
				li.libs[i] = lb;
				i++;
			}
			// Pads with empty rows so at least len rows exist.
			while (items.size() < len) {
				LibItem li1 = new LibItem();
				for (int j = 0; j < 3; j++) {
					li1.libs[j] = null;
				}
				items.add(li1);
			}
			return items;
		} else {
			return null;
		}
	}
}
