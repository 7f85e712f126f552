/*
 * Records which books may be opened as rows in the IsOpens table, keyed by a salted MD5 of the
 * database name, Constant.UNI_INFO and the book value. addOpen returns at once if isOpen finds a
 * row. Otherwise it asks the server through FileOperation.spend to charge the book's sc, and on a
 * non-negative balance calls the handler-aware add. That add stores the hashed row, mirrors it to
 * the server through LocalInfoDao.addIsOpen, logs a study entry and posts what=1. The one-argument
 * add stores server-supplied values unchanged for LocalInfoDao.initData, and isExists looks them
 * up by raw bid.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;

public class IsOpenDao extends Helper {
	private Context context;
	/**
	 * Used by add to post each newly opened book to the server.
	 */
	private LocalInfoDao dao;

	public IsOpenDao(Context context) {
		this.context = context;
		// Constant is initialised here, before any method builds a path from Constant.DB_PATH.
		Constant.init(context);
		this.dao = new LocalInfoDao(context);
	}

	/**
	 * Handler outcomes: with no network it posts what=-1 carrying obj, and hd must then be
	 * non-null. On success add posts what=1. When the book is already open, or the result is
	 * negative or not a number, no message is sent.
	 */
	public void addOpen(final IsOpen isOpen, final String dbName,
			final Handler hd, final Object obj) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		final PreferencesManager pm = new PreferencesManager(context);
		if (!isOpen(isOpen.id, dbName)) {
			if (NetworkManager.checkNet(context)) {
				FileOperation.spend(context, "" + isOpen.sc,
						new CallbackString() {
							@Override
							public void onSuccessString(String result) {
								try {
									// The callback result is read as the remaining balance: "12"
									// saves it and unlocks the book, while "-1" does nothing. A
									// non-numeric result throws inside the empty catch, so no
									// message is sent.
									int shengyu = Integer.parseInt(result);
									if (shengyu >= 0) {
										// total_score keeps the server's balance string as given,
										// and init_score is set to true.
										pm.save("total_score", result);
										pm.save("init_score", true);
										add(isOpen, dbName, hd, obj);
									}
								} catch (Exception e) {
								}
							}
						});
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = obj;
				hd.sendMessage(msg);
			}
		}
	}

	// 这是写到服务器端的操作
	public void add(IsOpen isOpen, String dbName, Handler hd, Object obj) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The salted hash ties the row to this dbName and UNI_INFO. isOpen rebuilds the same
		// concatenation to find it, and LocalInfoDao.addIsOpen sends the same value as "bd", so
		// all three must change together.
		cv.put("bid", DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.tea.ebook" + dbName + Constant.UNI_INFO + isOpen.bid));
		cv.put("sd", DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.tea.ebook" + dbName + Constant.UNI_INFO + isOpen.sc));
		db.insert("IsOpens", null, cv);
		dao.addIsOpen(isOpen, dbName);
		StudyLogDao.getInstance().addStudyLog(context, 1, 0,
				"保存允许打开的书籍:"+dbName);
		db.close();
		// hd may be null here, unlike the offline branch in addOpen.
		if (hd != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = obj;
			hd.sendMessage(msg);
		}
	}

	
	// 初始化时
	public void add(IsOpen isOpen) {
		// Unlike the other add, bid and sc are stored exactly as given, so isExists compares them
		// directly.
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bid", isOpen.bid);
		cv.put("sd", isOpen.sc);
		db.insert("IsOpens", null, cv);
		db.close();
	}
	
	
	public boolean isExists(String bid) {
		// Matches the raw bid column. Query errors are swallowed and give false.
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean intag = false;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("IsOpens", new String[] { "id" }, "bid=?",
					new String[] { bid }, null, null, null);
			// The loop stops at the first row, so the result is true when at least one row
			// matches.
			while (cursor.moveToNext()) {
				intag = true;
				break;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return intag;
	}

	public boolean isOpen(int libid, String dbName) {
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		boolean intag = false;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Hashes libid with the same prefix, dbName and UNI_INFO used by add, then tests for a
			// matching bid. Errors give false.
			cursor = db
					.query("IsOpens", new String[] { "id" }, "bid=?",
							new String[] { DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.tea.ebook" + dbName + Constant.UNI_INFO + libid) }, null, null,
							null);
			while (cursor.moveToNext()) {
				intag = true;
				break;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return intag;
	}
}
