/*
 * Lists the books stored for a given lid from the local database. It also decides whether a book
 * counts as open, either through IsOpenDao or by its name.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.ebook.R;

import java.util.ArrayList;
import java.util.List;

public class BookDao extends Helper{

	private Context context;
	private IsOpenDao odao;
	private LocalInfoDao ldao;
	
	public BookDao(Context context){
		this.context = context;
		Constant.init(context);
		odao = new IsOpenDao(context);
		ldao = new LocalInfoDao(context);
	}
	
	public boolean isOpen(Book bk, String lid){
		// A book is open when IsOpenDao reports it for this lid, or when its decoded name contains
		// the soft_jichu string resource.
		if(odao.isOpen(bk.id, lid) || bk.name.contains(context.getResources().getString(R.string.soft_jichu)))
			return true;
		return false;
	}
	
	public List<Book> searchAll(String lid){
		Constant.setDB(lid);
		List<Book> all;
		try{
			all = new ArrayList<Book>();
			SQLiteDatabase db = super.getReadableDatabase();
			// Reads all columns, ordered by num ascending.
			Cursor cursor = db.query(Constant.DB_BOOK, null, null, null, null, null, "num");
			while (cursor.moveToNext()) {
				Book bk = new Book();
				bk.id = cursor.getInt(cursor.getColumnIndex("id"));
				// Names are stored encoded and are decoded here with a fixed key; isOpen is left
				// false.
				bk.name = DesUtil.Descode(cursor.getString(cursor.getColumnIndex("name")), "w+7v_i4s");
				bk.num = cursor.getInt(cursor.getColumnIndex("num"));
				bk.mylevel = cursor.getInt(cursor.getColumnIndex("mylevel"));
				all.add(bk);
			}
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		} catch(Exception e){
			// Any failure returns null, whereas an empty table returns an empty list.
			all = null;
		}
		return all;
	}
}
