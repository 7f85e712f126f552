/*
 * Turns HTML into styled text whose img tags are loaded from local PNG files, and looks up
 * drawable resource ids by field name.
 */
package com.teltenor.sichuan.ctest.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.teltenor.sichuan.ctest.ebook.R;

/**
 * ImageOperation class.
 * html 图片处理类
 */
public class ImageOperation {
	private Context context;

	public ImageOperation(Context context) {
		this.context = context;
	}

	/**
	 * get Resource Id
	 * @param ico
	 * @return
	 */
	public int getResourceId(String ico) {
		int id = 0;
		try {
			// Reads the static field named ico from R.drawable by reflection; an unknown name or
			// any other failure returns 0.
			id = Integer.parseInt(R.drawable.class.getField(ico).get(null).toString());
		} catch (Exception ex) {

		}

		return id;
	}

	/**
	 * get CharSequence
	 * replace "_" to "-"
	 * 将"_" 替换成"-"
	 * @param img
	 */
	public CharSequence getHtml(String img) {

		

		CharSequence cs = Html.fromHtml(img, new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				// For example, source "a_b" loads the file LOCAL_CONTENT + "a-b.png".
				source = source.replace("_", "-");

				Bitmap bm = Constant.createFile(context, Constant.LOCAL_CONTENT + source + ".png");
				BitmapDrawable bd = new BitmapDrawable(context.getResources(),bm);
				
				// The drawable is drawn at the bitmap's own pixel size.
				bd.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				return bd;
			}
		}, null);

		return cs;
	}
}
