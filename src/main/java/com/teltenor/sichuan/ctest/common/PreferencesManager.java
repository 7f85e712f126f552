/*
 * Reads and writes string and boolean settings in the app's private shared preferences, named by
 * Constant.SHARE_PREFERENCE_NAME.
 */
package com.teltenor.sichuan.ctest.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写应用的共享设置
 */
public class PreferencesManager {
	private SharedPreferences shared;

	public PreferencesManager(Context context) {
		shared = context.getSharedPreferences(Constant.SHARE_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public String get(String key) {
		// A missing key reads as "" here and as false below, so an absent value and an empty one
		// look the same.
		return shared.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return shared.getBoolean(key, false);
	}

	public void save(String key, String value) {
		// commit writes synchronously, so a read right after a save sees the new value.
		shared.edit().putString(key, value).commit();
	}

	public void save(String key, boolean value) {
		shared.edit().putBoolean(key, value).commit();
	}
}
