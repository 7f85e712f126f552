/*
 * Opens the SQLite file at Constant.DB; each getter first opens and closes it once, then returns a
 * fresh connection the caller must close.
 */
package com.teltenor.sichuan.ctest.common;

import android.database.sqlite.SQLiteDatabase;

public class Helper {

	/**
	 * Requires Constant.DB to be set. A failure in the first open is ignored, but a failure in the
	 * second open reaches the caller.
	 */
	public SQLiteDatabase getWritableDatabase() {
		try {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					Constant.DB, null);
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception err) {
		}
		return SQLiteDatabase.openOrCreateDatabase(Constant.DB, null);
	}

	public SQLiteDatabase getReadableDatabase() {
		try {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					Constant.DB, null);
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception err) {
		}
		return SQLiteDatabase.openOrCreateDatabase(Constant.DB, null);
	}
}
