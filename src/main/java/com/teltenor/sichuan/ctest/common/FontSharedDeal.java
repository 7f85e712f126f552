/*
 * Keeps one font size in the "font_size" preferences, returning 18 until some size is saved.
 */
package com.teltenor.sichuan.ctest.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存阅读字体大小
 */
public class FontSharedDeal {
	public SharedPreferences shared;

	public FontSharedDeal(Context context) {
		shared = context.getSharedPreferences("font_size", 0);
	}

	public int getDefaultFont() {
		return shared.getInt("font", 18);
	}

	public void setDefaultFont(int font) {
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("font", font);
		// commit writes synchronously before it returns.
		editor.commit();
	}
}
