/*
 * Shows one news item loaded off the UI thread, where horizontal swipes on the scroll view step an
 * offset num that is passed to newsDao.getNewById along with the starting id. Pressing down shows
 * the zoom controls and starts a countdown thread, which later posts message 1 to hd to hide them
 * again. The zoom buttons move through a table of 30 font sizes, apply the chosen size to the
 * content and save it through FontSharedDeal. The back key opens NewsActivity and finishes this
 * screen.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.FontSharedDeal;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.News;
import com.teltenor.sichuan.ctest.model.NewsDao;

/**
 * 新闻详细
 * 
 */
public class NewsDetailActivity extends Activity implements View.OnTouchListener {

	// 手指按下时坐标
	private float x1 = 0;
	// 手指离开时坐标
	private float x2 = 0;
	private CustomProgressDialog dialog;
	/**
	 * Taken from the intent with a default of 1 and never changed afterwards; swipes change num
	 * instead.
	 */
	private int id;
	// 题目
	private TextView tvNewsTtitle;
	// 来源
	private TextView tvNewsSource;
	// 时间
	private TextView tvNewsTime;
	// 内容
	private TextView tvNewsInfo;
	private ScrollView svContent;
	// 新闻数据访问类
	private NewsDao newsDao;
	// 大小布局
	private LinearLayout llZoom, llZoomin, llZoomout;
	private FontSharedDeal mFsd;
	/**
	 * Index into mFonts, kept within 0 to mLength - 1 by the zoom buttons.
	 */
	private int mCurrentIndex = 0;
	private int mCurrentFont = -1;
	private int mLength = 30;
	private int[] mFonts = new int[mLength];
	// 倒计时标识
	private boolean isTime = false;
	/**
	 * Seconds counter shared with TimeThread; each press resets it to 0, which extends the time
	 * the controls stay visible.
	 */
	private int timeStart = 0;
	/**
	 * Offset from id, raised by a right swipe and lowered by a left swipe, then stepped back when
	 * the load brings nothing new.
	 */
	private int num = 0;
	/**
	 * Direction of the last swipe, used by onPostExecute to undo the num step.
	 */
	private boolean isAdd = false;
	/**
	 * Id of the news item on screen; a result with the same id counts as no data.
	 */
	private int lastid = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens the list screen and closes this one, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(NewsDetailActivity.this,
					NewsActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指压下屏幕
			// 记录按下时的坐标
			x1 = event.getX();
			llZoom.setVisibility(View.VISIBLE);
			timeStart = 0;
			// isTime keeps at most one countdown thread running; later presses only reset
			// timeStart.
			if (!isTime) {
				isTime = true;
				new Thread(new TimeThread()).start();
			}
			// 不消费按下事件，让ScrollView继续处理滚动
			result = false;
			break;
		case MotionEvent.ACTION_UP:
			// 记录离开时的坐标
			x2 = event.getX();
			// 由左向右滑动
			if (x2 - x1 > 120) {
				isAdd = true;
				// Pre-increment, so the task receives the new offset.
				new NewsLoad().execute(id, ++num);
			}
			// 由右向左滑动
			else if (x2 - x1 < -160) {
				isAdd = false;
				new NewsLoad().execute(id, --num);
			}
			break;
		case MotionEvent.ACTION_MOVE:// 手指在屏幕上移动
			result = false;
			break;
		default:
			result = false;
		}
		// True only for ACTION_UP, even when the move was too short to count as a swipe.
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		id = getIntent().getIntExtra("id", 1);
		newsDao = new NewsDao();
		tvNewsTtitle = (TextView) findViewById(R.id.tv_news_title);
		tvNewsSource = (TextView) findViewById(R.id.tv_news_source);
		tvNewsTime = (TextView) findViewById(R.id.tv_news_time);
		tvNewsInfo = (TextView) findViewById(R.id.tv_info);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading));
		svContent.setOnTouchListener(this);
		llZoom = (LinearLayout) findViewById(R.id.ll_zoom);
		llZoomout = (LinearLayout) findViewById(R.id.ll_zoomout);
		llZoomin = (LinearLayout) findViewById(R.id.ll_zoomin);
		llZoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentIndex = mCurrentIndex - 1;
				// Clamps at the smallest size, index 0.
				if (mCurrentIndex <= 0) {
					mCurrentIndex = 0;
				}
				mCurrentFont = mFonts[mCurrentIndex];
				tvNewsInfo.setTextSize(mCurrentFont);
				mFsd.setDefaultFont(mCurrentFont);
			}
		});
		llZoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentIndex = mCurrentIndex + 1;
				// Clamps at the largest size, index mLength - 1 (29).
				if (mCurrentIndex >= mLength) {
					mCurrentIndex = mLength - 1;
				}
				mCurrentFont = mFonts[mCurrentIndex];
				tvNewsInfo.setTextSize(mCurrentFont);
				mFsd.setDefaultFont(mCurrentFont);
			}
		});
		for (int i = 0; i < mLength; i++) {
			// Entry i is MIN_FONT + FONT_STEP * i, the same formula that searchIndex matches
			// against.
			mFonts[i] = Constant.MIN_FONT + Constant.FONT_STEP * i;
		}

		mFsd = new FontSharedDeal(this);
		mCurrentFont = mFsd.getDefaultFont();
		// If the saved size is not in the table, the index falls back to 0 while the saved size is
		// still applied on screen.
		mCurrentIndex = searchIndex(mCurrentFont);
		if (mCurrentIndex == -1) {
			mCurrentIndex = 0;
		}
		tvNewsInfo.setTextSize(mCurrentFont);
		// The first load uses offset 0, which is the item for id itself.
		new NewsLoad().execute(id, num);
	}

	private int searchIndex(int size) {
		int result = -1;
		// Scans every entry; with duplicate sizes the last match wins.
		for (int i = 0; i < mLength; i++) {
			if (size == Constant.MIN_FONT + Constant.FONT_STEP * i) {
				result = i;
			}
		}
		return result;
	}

	// 异步加载新闻Task对象
	private class NewsLoad extends AsyncTask<Integer, Integer, News> {

		@Override
		protected News doInBackground(Integer... params) {
			// params[0] is the base id and params[1] is the offset.
			return newsDao.getNewById(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(News result) {
			// num is moved opposite to isAdd, so after a failed swipe it returns to its value
			// before the swipe.
			if (result == null || result.id == lastid) {
				CommonUtil.showToask(NewsDetailActivity.this, "对不起，没有数据了.");
				if (isAdd) {
					num--;
				} else {
					num++;
				}
			} else {
				tvNewsTtitle.setText(result.title);
				tvNewsSource.setText("来源:" + result.source);
				tvNewsTime.setText(result.stime);
				tvNewsInfo.setText(result.detail);
				lastid = result.id;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	// 倒计时
	private class TimeThread implements Runnable {
		@Override
		public void run() {
			// Increments before each one-second sleep while timeStart is at most 3. Starting from
			// 0, that is about four seconds, or longer if a press resets it.
			do {
				try {
					timeStart++;
					Thread.sleep(1000);

				} catch (Exception e) {

				}
			} while (timeStart <= 3);
			// The message goes through hd so that the view change runs on the thread that created
			// the handler.
			Message msg = hd.obtainMessage();
			msg.what = 1;
			hd.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing the flag lets the next press start a new countdown thread.
				isTime = false;
				llZoom.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
