/*
 * Shows a short toast in the given context, so callers need only one call per message.
 */
package com.teltenor.sichuan.ctest.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 公共工具类
 */
public class CommonUtil {

	/**
	 * 显示提示信息
	 */
	public static void showToask(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
