/*
 * Shows one page of a chapter at a time from a local word database. The reader moves between pages
 * by swiping, by typing a page number, or with buttons that step the text size through a fixed
 * table. Each page change sets current and calls refresh, which runs Mini to check whether the
 * page may be read. Locked pages go through spendPoint, which fetches a balance and records an
 * unlock when it is at least 5; open pages go straight to show. show runs LoadTask, which renders
 * the page and a quote and saves the reading position. Touching the content shows the zoom bar,
 * which TimeThread hides through hd after a few idle seconds.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.FontSharedDeal;
import com.teltenor.sichuan.ctest.common.ImageOperation;
import com.teltenor.sichuan.ctest.common.Setting;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.dialogs.NeedFragmentDialog;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.IsOpen;
import com.teltenor.sichuan.ctest.model.IsOpenDao;
import com.teltenor.sichuan.ctest.model.LocalInfoDao;
import com.teltenor.sichuan.ctest.model.MyFamousDao;
import com.teltenor.sichuan.ctest.model.MyWord;
import com.teltenor.sichuan.ctest.model.MyWordDao;

public class ChaActivity extends Activity implements View.OnTouchListener {
	private TextView tvTitle, tvContent, tvMsg, tvFamous;
	private LayoutInflater inflater;
	/**
	 * Hold the X position of the last touch down and up; onTouch compares them to tell a swipe
	 * from a tap.
	 */
	private float x1 = 0;
	private float x2 = 0;
	Button btnGet;
	private Intent intent;
	private LocalInfoDao ldao;
	private ScrollView svContent;
	private FrameLayout flContent;
	CustomProgressDialog pd;
	private LinearLayout llZoom;
	private Button btnShare;
	Dialog dialog;
	/**
	 * Index into mFonts, kept within 0 to mLength - 1 by the zoom handlers.
	 */
	private int mCurrentIndex = 0;
	private int mCurrentFont = -1;
	/**
	 * Must be declared above mFonts: field initializers run in order, so mFonts is created with 30
	 * entries here; below it, mLength would still be 0 and the array would be empty.
	 */
	private int mLength = 30;
	private int[] mFonts = new int[mLength];
	private Button tvQ,btnGo;
	private ImageOperation operation;
	private LinearLayout llZoomin;
	private LinearLayout llZoomout;
	private FontSharedDeal mFsd;
	/**
	 * True while a TimeThread is running, so repeated touches do not start a second one.
	 */
	private boolean isTime = false;
	private String famous;
	private MyFamousDao fdao;
	/**
	 * Idle seconds counted by TimeThread; each touch down resets it to 0, which postpones hiding
	 * the zoom bar.
	 */
	private int timeStart = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false for down and move leaves those events to the view's own handling, so the
		// ScrollView still scrolls. Only up is consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			llZoom.setVisibility(View.VISIBLE);
			timeStart = 0;
			if (!isTime) {
				isTime = true;
				new Thread(new TimeThread()).start();
			}
			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			// The thresholds are asymmetric: a rightward drag over 120 px goes back and a leftward
			// drag over 160 px goes forward. For example, down at 300 and up at 100 gives -200,
			// which calls next.
			if (x2 - x1 > 120) {
				up();
			} else if (x2 - x1 < -160) {
				next();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs only when Constant.getIsR returns 1. It reloads the stored Setting, overwrites it with
	 * this chapter and page n, and stores it back. LoadTask calls it after a page loads, so the
	 * saved page is always one that was found.
	 */
	public void setSetting(int n) {
		if (Constant.getIsR(this) == 1) {
			set = Constant.getSetting(this);
			set.level = level;
			set.id = id;
			set.title = title;
			set.dbName = dbName;
			set.num = n;
			Constant.setSetting(this, set);
		}
	}

	/**
	 * With m == 0 the page n from the intent becomes current; otherwise current keeps its default
	 * of 1. Both branches load the page.
	 */
	public void showSetting(int n) {
		if (this.m == 0) {
			this.current = n;
			refresh();
		} else {
			refresh();
		}
	}

	private void up() {
		// At page 1 nothing reloads; max comes from dao.searchTotal in onCreate and bounds next
		// the same way.
		if (current > 1) {
			current--;
			refresh();
		} else {
			current = 1;
		}
	}

	private void next() {
		if (current < max) {
			current++;
			refresh();
		} else {
			current = max;
		}
	}

	ImageView ivClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter);
		if (Build.VERSION.SDK_INT > 9) {
			// permitAll lifts StrictMode penalties, so calls such as dao.searchTotal below can run
			// on the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		dao = new MyWordDao(this);
		odao = new IsOpenDao(this);
		fdao = new MyFamousDao(this);
		ldao = new LocalInfoDao(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		tvFamous = (TextView) findViewById(R.id.tvFamous);
		tvQ = (Button) findViewById(R.id.tvQ);
		svContent = (ScrollView) findViewById(R.id.svContent);
		flContent = (FrameLayout) findViewById(R.id.flContent);
		llZoom = (LinearLayout) findViewById(R.id.ll_zoom);
		llZoomout = (LinearLayout) findViewById(R.id.ll_zoomout);
		llZoomin = (LinearLayout) findViewById(R.id.ll_zoomin);
		llZoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentIndex--;
				if (mCurrentIndex <= 0) {
					mCurrentIndex = 0;
				}
				// Each size change is stored through mFsd, so the next chapter opens at the same
				// size.
				mCurrentFont = mFonts[mCurrentIndex];
				tvContent.setTextSize(mCurrentFont);
				mFsd.setDefaultFont(mCurrentFont);
			}
		});
		llZoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentIndex++;
				if (mCurrentIndex >= mLength) {
					mCurrentIndex = mLength - 1;
				}
				mCurrentFont = mFonts[mCurrentIndex];
				tvContent.setTextSize(mCurrentFont);
				mFsd.setDefaultFont(mCurrentFont);
			}
		});
		flContent.setOnTouchListener(this);
		svContent.setOnTouchListener(this);
		intent = getIntent();
		inflater = getLayoutInflater();
		dialog = new Dialog(this, R.style.dialog);
		operation=new ImageOperation(this);
		m = intent.getIntExtra("m", -1);
		id = intent.getIntExtra("id", 0);
		bid = intent.getIntExtra("bid", 0);
		title = intent.getStringExtra("title");
		level = intent.getIntExtra("level", 0);
		num = intent.getIntExtra("num", 0);
		dbName = intent.getStringExtra("dbName");
		select = Constant.getType(dbName);
		// Total page count for chapter id; it bounds next and the go-to dialog.
		max = dao.searchTotal(id, dbName);
		tvTitle.setText(title);
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		tvQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChaActivity.this,
						AddQuestionActivity.class);
				intent.putExtra("operation", 0);
				// The static Constant fields are set before AddQuestionActivity starts, alongside
				// the type extra.
				Constant.PURL="C";
				Constant.TYPE = select;
				intent.putExtra("type",select);
				startActivity(intent);
			}
		});
		for (int i = 0; i < mLength; i++) {
			// Table entry i is MIN_FONT + FONT_STEP * i; searchIndex uses the same formula to
			// locate a stored size.
			mFonts[i] = Constant.MIN_FONT + Constant.FONT_STEP * i;
		}
		mFsd = new FontSharedDeal(this);
		mCurrentFont = mFsd.getDefaultFont();
		mCurrentIndex = searchIndex(mCurrentFont);
		// If the stored size is not in the table, the index falls back to 0 while the text keeps
		// the stored size. The first zoom click then snaps to mFonts[0] or mFonts[1].
		if (mCurrentIndex == -1) {
			mCurrentIndex = 0;
		}
		tvContent.setTextSize(mCurrentFont);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.share_title));
				intent.putExtra(Intent.EXTRA_TEXT,
						getResources().getString(R.string.share_url));
				startActivity(Intent.createChooser(intent, "C语言二级-分享"));
			}
		});
		btnGo=(Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout lDialog = (LinearLayout) inflater.inflate(
						R.layout.moveto, null);
				final EditText etNum = (EditText) lDialog
						.findViewById(R.id.etPage);
				final Dialog dia = new Dialog(ChaActivity.this, R.style.dialog);
				int[] data = Constant.getDisplay(ChaActivity.this);
				dia.addContentView(lDialog, new LinearLayout.LayoutParams(data[0] - 20,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				Button btnDone = (Button) lDialog.findViewById(R.id.btnDone);
				btnDone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Non-numeric input reaches the catch and shows page_error. Equal or
						// out-of-range numbers show a toast and leave the dialog open.
						try {
							int num = Integer.parseInt(etNum.getText()
									.toString());
							// Typing the page shown gets the eq toast instead of a jump.
							if (num == current) {
								CommonUtil.showToask(ChaActivity.this,
										getResources().getString(R.string.eq));
							} else if (num < 1) {
								CommonUtil.showToask(ChaActivity.this,
										getResources().getString(R.string.less));
							} else if (num > max) {
								CommonUtil.showToask(ChaActivity.this,
										getResources().getString(R.string.mr));
							} else {
								// old and go let spendPoint return to the previous page if the
								// jump lands on a locked page it cannot unlock.
								old = current;
								current = num;
								go = true;
								refresh();
								if (dia.isShowing()) {
									dia.dismiss();
								}
							}
						} catch (Exception e) {
							CommonUtil.showToask(ChaActivity.this,
									getResources().getString(
											R.string.page_error));
						}
					}
				});
				Button btnCancel = (Button) lDialog
						.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dia.isShowing()) {
							dia.dismiss();
						}
					}
				});
				dia.show();
			}
		});
		// Called last because it starts Mini, which shows pd and uses the fields set above.
		showSetting(num);
	}

	/**
	 * Recomputes the table formula rather than reading mFonts, and returns the first matching
	 * index or -1.
	 */
	private int searchIndex(int size) {
		int i = -1;
		for (i = 0; i < mLength; i++) {
			if (size == Constant.MIN_FONT + Constant.FONT_STEP * i) {
				return i;
			}
		}
		return -1;
	}

	private void spendPoint() {
		// When FileOperation.isOpen is true, the page loads without a balance check.
		if (FileOperation.isOpen(ChaActivity.this)) {
			show();
		} else {
			FileOperation.getBalance(ChaActivity.this, new CallbackString() {
				@Override
				public void onSuccessString(String result) {
					long f = 0;
					try {
						// An unparsable balance leaves f at 0, which is handled as too low.
						f = Long.parseLong(result);
					} catch (Exception e) {

					}
					if (!odao.isOpen(bid, dbName)) {
						// With at least 5, an IsOpen record with sc "5" is stored through odao,
						// which receives hd.
						if (f >= 5) {
							IsOpen is = new IsOpen();
							is.bid = bid + "";
							is.sc = "5";
							odao.addOpen(is, dbName, hd, null);
						} else {
							NeedFragmentDialog dialogFragment = NeedFragmentDialog
									.newInstance(f);
							dialogFragment.show(getFragmentManager(), "dialog");
							// Undoes the page change: after a typed jump, current returns to old;
							// after a swipe forward, it steps back one page.
							if (go) {
								current = old;
								go = false;
							} else {
								current--;
							}
						}
						if (pd.isShowing()) {
							pd.dismiss();
						}
					} else {
						// The bid is already unlocked locally, so any open dialog is closed and
						// the page loads.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						show();
					}
				}

			});
		}
	}

	private void refresh() {
		// Mini receives copies of current, bid and dbName, so later field changes do not affect a
		// check already running.
		new Mini(current, bid, dbName).execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		// Created on the main thread, so messages are handled there. 1 loads the page, -1 shows a
		// network toast, and 101 comes from TimeThread and clears isTime so the next touch starts
		// a new timer.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				show();
				break;
			case -1:
				CommonUtil.showToask(ChaActivity.this,
						"请在有网络情况下打开本章节，谢谢！");
				break;
			case 101:
				isTime = false;
				llZoom.setVisibility(View.GONE);
				break;
			}
		}
	};
	private MyWordDao dao;
	private IsOpenDao odao;
	private int id = -1;
	private String title = "";
	private int level = -1;
	private String dbName;
	/**
	 * 1-based page number, kept between 1 and max by up, next and the go-to dialog.
	 */
	private int current = 1;
	private int num = 0;
	private int m = -1;
	private Setting set;
	private int max = 0;
	private int bid = 0;
	private int select;
	private boolean go = false;
	private int old = 1;

	private void show() {
		new LoadTask(id, current).execute();
	}

	/**
	 * Pages 1 and 2 return 3 without a database check. Higher pages return 1 when the bid is not
	 * opened and 2 when it is. Only 1 leads to spendPoint; for example, page 3 of an unopened
	 * book.
	 */
	private class Mini extends AsyncTask<Integer, Integer, Integer> {
		private int current;
		private int bid;
		private String dbName;

		public Mini(int c, int b, String d) {
			current = c;
			bid = b;
			dbName = d;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (current > 2) {
				if (!odao.isOpen(bid, dbName)) {
					return 1;
				} else {
					return 2;
				}
			} else {
				return 3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// On this path pd stays visible until spendPoint's callback or LoadTask dismisses
				// it.
				ChaActivity.this.spendPoint();
			} else {
				show();
				if (pd.isShowing()) {
					pd.dismiss();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			pd.show();
		}
	}

	/**
	 * Loads page n of chapter i together with a quote, and shows pd while doing so.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, MyWord> {
		int i, n;

		public LoadTask(int i, int n) {
			this.i = i;
			this.n = n;
		}

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected MyWord doInBackground(Integer... params) {
			// famous is written here off the main thread and read in onPostExecute.
			famous = fdao.search();
			return dao.searchById(i, n, dbName);
		}

		@Override
		protected void onPostExecute(MyWord result) {
			// Each new page starts scrolled to the top.
			svContent.scrollTo(0, 0);
			svContent.smoothScrollBy(0, 0);
			if (result != null) {
				tvContent.setText(operation.getHtml(result.info));
				// Shows the position as "(current/max)", for example "(3/12)".
				tvMsg.setText(Html.fromHtml("(" + current + "/" + max + ")"));
				setSetting(current);
			} else {
				CommonUtil.showToask(ChaActivity.this,
						getResources().getString(R.string.no_data));
			}
			if (famous != null) {
				tvFamous.setText(famous);
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Counts timeStart up once per second. Starting from 0, it exits after reaching 4, about four
	 * seconds after the last touch down, then sends 101 to hd.
	 */
	private class TimeThread implements Runnable {

		@Override
		public void run() {
			do {
				timeStart++;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} while (timeStart <= 3);
			Message msg = hd.obtainMessage();
			msg.what = 101;
			hd.sendMessage(msg);
		}
	}
}
