/*
 * Picks one random row from the Constant.DB_FAMOUS table and returns its title decoded with
 * DesUtil.Descode.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.Helper;

public class MyFamousDao extends Helper {
	private Context context;

	public MyFamousDao(Context context) {
		this.context = context;
		Constant.init(context);
	}

	public String search() {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		String s = null;
		SQLiteDatabase db = super.getReadableDatabase();
		// Ordering by RANDOM() with limit "1" yields at most one row. An empty table leaves s
		// null, and errors reach the caller since there is no try.
		Cursor cursor = db.query(Constant.DB_FAMOUS, null, null, null, null, null,
				"RANDOM()", "1");
		while (cursor.moveToNext()) {
			s = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("title")),
					"w+7v_i4s");
		}
		cursor.close();
		db.close();
		return s;
	}
}
