package com.baidu.ops.appunion.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ad wall SDK, which can't be had here. It shows no ads and installs nothing:
 * showAppList only tells the user that the app list is not available.
 */
public class AppUnionSDK {

	private Context context;

	private AppUnionSDK(Context context) {
		this.context = context;
	}

	public static AppUnionSDK getInstance(Context context) {
		return new AppUnionSDK(context);
	}

	public void initSdk() {
	}

	public void quitSdk() {
	}

	public void showAppList() {
		Toast.makeText(context, "推荐应用列表暂不可用", Toast.LENGTH_SHORT).show();
	}
}
