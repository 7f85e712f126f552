/*
 * Runs a settings screen that links its rows to feedback, help, about and intro screens, shows the
 * user's score, and keeps the checkbox chkAuto and its label tvAuto in step with a stored flag.
 * The initial state comes from Constant.getIsR, while the label click and the checkbox listener
 * both write the flag through Constant.setIsSetting. The score is fetched through
 * FileOperation.getBalance on every resume, and the refresh icon instead shows the total_score
 * preference.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.common.Setting;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.NewsListActivity;
import com.umeng.fb.FeedbackAgent;

public class MySActivity extends Activity {

	@Override
	protected void onDestroy() {
		// Shuts down the AppUnionSDK instance obtained for this context before the activity is
		// torn down.
		AppUnionSDK.getInstance(this).quitSdk();
		super.onDestroy();
	}

	private LinearLayout llFeedBack;
	private TextView tvAbout;
	private TextView tvAuto;
	private TextView tvHelp;
	private Button btnExit;
	private TextView tvLove;
	private ImageView ivRefresh;
	private PreferencesManager pm;

	/**
	 * Reads the stored Setting, zeroes level, id and num, empties title and dbName, and writes it
	 * back through Constant; when getIsR is not 1 nothing is touched.
	 */
	public void setSettingNo() {
		// 如果有全自动就做设置，没有不做设置
		if (Constant.getIsR(MySActivity.this) == 1) {
			Setting set = Constant.getSetting(MySActivity.this);
			set.level = 0;
			set.id = 0;
			set.title = "";
			set.dbName = "";
			set.num = 0;
			Constant.setSetting(MySActivity.this, set);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MySActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private LinearLayout llMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings);
		ExitApplication.getInstance().addActivity(this);
		// Called before any other Constant lookup on this screen, including the getIsR read
		// further down.
		Constant.initial(MySActivity.this);
		llFeedBack = (LinearLayout) this.findViewById(R.id.llFeedBack);
		llFeedBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(MySActivity.this);
				agent.startFeedbackActivity();
			}
		});
		tvAuto = (TextView) this.findViewById(R.id.tvAuto);
		tvAuto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// chkAuto is assigned further down in onCreate, which is fine because a click can
				// only arrive after onCreate has returned.
				boolean isChecked = chkAuto.isChecked();
				if(!isChecked){
					// setChecked fires the checkbox listener below, which repeats the same flag
					// write and label update; on unchecking, setSettingNo runs both here and in
					// that listener.
					chkAuto.setChecked(true);
					Constant.setIsSetting(MySActivity.this, 1);
					tvAuto.setTextColor(getResources().getColor(R.color.auto_yes));
					tvAuto.setText(getResources().getString(R.string.isr));
				}else{
					setSettingNo();
					chkAuto.setChecked(false);
					Constant.setIsSetting(MySActivity.this, 0);
					tvAuto.setTextColor(getResources().getColor(R.color.auto_no));
					tvAuto.setText(getResources().getString(R.string.isrc));
				}
			}
		});
		tvHelp = (TextView) this.findViewById(R.id.tvHelp);
		tvHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MySActivity.this,
						NewsListActivity.class);
				startActivity(intent);
			}
		});
		tvAbout = (TextView) this.findViewById(R.id.tvAbout);
		tvAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MySActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		tvLove = (TextView) this.findViewById(R.id.tvLove);
		ivRefresh = (ImageView) this.findViewById(R.id.ivReresh);
		pm = new PreferencesManager(this);

		ivRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the locally stored total_score, not a fresh server balance as onResume
				// does, and leaves the text colour unchanged.
				String balance = pm.get("total_score");
				tvLove.setText(getResources().getString(R.string.current_score)
						+ balance
						+ getResources().getString(R.string.dan_score));
			}
		});
		llMore = (LinearLayout) this.findViewById(R.id.llMore);
		llMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MySActivity.this,
						IntroActivity.class);
				startActivity(intent);
			}
		});
		chkAuto = (CheckBox) this.findViewById(R.id.chkAuto);
		// The initial state is applied before the change listener is attached, so setting it here
		// writes nothing back.
		if (Constant.getIsR(MySActivity.this) == 1) {
			chkAuto.setChecked(true);
			tvAuto.setTextColor(getResources().getColor(R.color.auto_yes));
			tvAuto.setText(getResources().getString(R.string.isr));
		} else {
			chkAuto.setChecked(false);
			tvAuto.setTextColor(getResources().getColor(R.color.auto_no));
			tvAuto.setText(getResources().getString(R.string.isrc));
		}

		chkAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Constant.setIsSetting(MySActivity.this, 1);
					tvAuto.setTextColor(getResources().getColor(R.color.auto_yes));
					tvAuto.setText(getResources().getString(R.string.isr));
				} else {
					setSettingNo();
					Constant.setIsSetting(MySActivity.this, 0);
					tvAuto.setTextColor(getResources().getColor(R.color.auto_no));
					tvAuto.setText(getResources().getString(R.string.isrc));
				}
			}
		});
		btnExit = (Button) this.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens IntroActivity, the same target as llMore and tvDesc on the chapter list.
				Intent intent = new Intent(MySActivity.this, IntroActivity.class);
				startActivity(intent);
			}
		});
	}

	private CheckBox chkAuto;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Refreshes the score on every return to this screen; the callback also switches tvLove to
		// the love_num colour, and nothing updates if no success callback arrives.
		FileOperation.getBalance(this, new CallbackString(){
			@Override
			public void onSuccessString(String result) {
				tvLove.setText(getResources().getString(R.string.current_score)+result+getResources().getString(R.string.dan_score));
				tvLove.setTextColor(getResources().getColor(R.color.love_num));
			}
		});
		super.onResume();
	}
}
