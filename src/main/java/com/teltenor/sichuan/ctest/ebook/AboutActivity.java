/*
 * Shows the about text from AboutDao on a screen without a title and registers the screen with
 * ExitApplication.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.model.AboutDao;

/**
 * 关于
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_about);
		// Registering lets ExitApplication.exit finish this screen.
		ExitApplication.getInstance().addActivity(this);
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setText(new AboutDao(this).getAbout().info);
	}
}
