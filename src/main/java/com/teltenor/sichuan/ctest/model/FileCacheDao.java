/*
 * Records file names in the SetFiles table and checks whether a name is already there. Both
 * methods point Constant.setRS at the DB_R file under DB_PATH before opening the database, and
 * close the database when done.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.Helper;

public class FileCacheDao extends Helper {

	public void addFile(FileCache fc){
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", fc.name);
		values.put("hashcode", fc.hashcode);
		values.put("size", fc.size);
		values.put("ctime", fc.ctime);
		// No check for an existing name is made, so the same name can be inserted twice.
		db.insert("SetFiles", null, values);
		db.close();
	}
	
	public boolean isDownFile(String name){
		boolean is = false;
		Constant.setRS(Constant.DB_PATH + "/" + Constant.DB_R);
		SQLiteDatabase db = super.getReadableDatabase();
        Cursor cursor = null;  
        try {  
        	String where = "name=?";  
            cursor = db.query("SetFiles", new String[]{ "name" }, where,  
                    new String[]{name }, null, null, null);
            // One matching row is enough; a query error leaves the result false.
            if (cursor.moveToNext()) {  
                is = true;
            }  
        } catch (Exception e) {
        } finally {  
            if (cursor != null) {  
                cursor.close();  
            }  
            db.close();  
        }

        return is;
	}
}
