/*
 * Shows a screen without a title whose single button opens the SDK's list of recommended apps, and
 * registers with ExitApplication so that exit closes it.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.teltenor.sichuan.ctest.common.ExitApplication;

/**
 * 获取爱心：安装推荐应用
 */
public class IntroActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must precede setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		ExitApplication.getInstance().addActivity(this);
		Button btnGet = (Button) findViewById(R.id.btnGet);
		btnGet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SDK instance is fetched with this activity as context on every click.
				AppUnionSDK.getInstance(IntroActivity.this).showAppList();
			}
		});
	}
}
