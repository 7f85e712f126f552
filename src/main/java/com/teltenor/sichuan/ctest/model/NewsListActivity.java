/*
 * Full-screen activity without a title bar that shows the app_help layout and registers itself
 * with ExitApplication.
 */
package com.teltenor.sichuan.ctest.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.ebook.R;

public class NewsListActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_help);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitApplication.getInstance().addActivity(this);
	}
}
