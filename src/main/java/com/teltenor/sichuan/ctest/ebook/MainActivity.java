/*
 * Shows the chapter list of one book, passed in as the id, title and dbName extras, and decides
 * for each tap whether a chapter opens at once, costs points first, or needs a network. LoadTitle
 * reads the book's open flag into islocal and loads the titles on a background thread, then
 * installs TitleAdapter. LoadFresh rereads that flag on later resumes and redraws the rows. A
 * locked tap goes through spendPoint, which either opens the chapter or fetches a balance and runs
 * Mini. Mini then records an unlock through IsOpenDao.addOpen, whose handler is mHandler, or shows
 * NeedFragmentDialog, or opens the chapter. openTitle sends titles with a nonzero mylevel to
 * ChaActivity and the rest to VideoBuffer, or to a reused network-reminder dialog when offline;
 * the progress dialog pd is shared across these paths.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.dialogs.NeedFragmentDialog;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.IsOpen;
import com.teltenor.sichuan.ctest.model.IsOpenDao;
import com.teltenor.sichuan.ctest.model.MyTitle;
import com.teltenor.sichuan.ctest.model.MyTitleDao;
import com.teltenor.sichuan.ctest.model.MyWordDao;

import java.util.List;

public class MainActivity extends Activity {
	private ListView lvTitles;
	private Intent intent;
	private String title;
	private TextView tvTitle;
	private TextView tvDesc;
	private int bid;
	private MyTitleDao dao;
	private IsOpenDao odao;// 是否开启收费记录
	private MyWordDao mdao;
	CustomProgressDialog pd;
	private LayoutInflater inflater;
	private boolean isUp = false;// 是否启用收费系统
	private boolean islocal = false;// 该book是否开启收费
	private int chapterLevel;
	private CustomProgressDialog pdd;
	private String dbName;
	/**
	 * Single dialog that openTitle refills with the network reminder each time a media title is
	 * tapped offline, so only one copy is ever on screen.
	 */
	Dialog dialog;
	ImageView ivClose;
	TextView tvScore;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// adapter stays null until LoadTitle delivers a non-empty list, so the first resume right
		// after onCreate, and every resume of a book with no titles, skips the refresh.
		if (adapter != null){
			LoadFresh lf = new LoadFresh();
			lf.execute();
		}
		super.onResume();
	}

	private class LoadFresh extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Only the open flag is reread; the title list is kept, and notifyDataSetChanged
			// redraws the rows so their icons and click branches follow the new islocal.
			islocal = odao.isOpen(bid,dbName);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			adapter.notifyDataSetChanged();
			if (pd.isShowing())
				pd.dismiss();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	Button btnGet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On API levels above 9, replaces this thread's StrictMode policy with one that permits
		// all disk and network access on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		ExitApplication.getInstance().addActivity(this);
		mdao = new MyWordDao(this);
		odao = new IsOpenDao(this);
		inflater = getLayoutInflater();
		dao = new MyTitleDao(this);
		pdd = CustomProgressDialog.createDialog(MainActivity.this);
		pdd.setMessage(getResources().getString(R.string.loading));
		intent = this.getIntent();
		// A missing id extra gives bid 0, and missing title or dbName extras come back null; bid
		// and dbName key every DAO call below.
		bid = intent.getIntExtra("id", 0);
		title = intent.getStringExtra("title");
		dbName = intent.getStringExtra("dbName");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		lvTitles = (ListView) findViewById(R.id.lvTitle);
		isUp = Constant.isUp(this);// 在线测试是否启用收费系统
		// pd must exist before lt.execute, because execute runs onPreExecute at once on this
		// thread and that calls pd.show().
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		inflater = getLayoutInflater();
		LoadTitle lt = new LoadTitle();// 加载章节结构（第几单元，第几章）
		dialog = new Dialog(MainActivity.this, R.style.dialog);
		lt.execute(bid);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvDesc.setText(getResources().getString(R.string.welcome_study));
		tvDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(MainActivity.this,
				 IntroActivity.class);
				 startActivity(intent);
			}
		});
	}

	private void spendPoint(final MyTitle tt) {
		// When FileOperation.isOpen is true, the pd shown by the row click is dismissed and the
		// title opens with no balance check.
		if (FileOperation.isOpen(MainActivity.this)) {
			if (pd.isShowing())
				pd.dismiss();
			openTitle(tt);
		} else {
		// Otherwise the balance arrives later as a string; if it does not parse as a long, the
		// exception is swallowed and no Mini task starts.
		FileOperation.getBalance(MainActivity.this,
				new CallbackString() {
					@Override
					public void onSuccessString(String result) {
						try {
							Mini m = new Mini(Long.parseLong(result), bid, dbName,
									tt);
							m.execute();
						} catch (Exception e) {
						}
					}
				});
		}
	}

	/**
	 * Decides on the background thread, from the fetched balance and the stored open flag, what a
	 * locked tap does. Example: balance 4 on a locked book gives 2, balance 5 gives 1, and an
	 * already open book gives 3 whatever the balance.
	 */
	private class Mini extends AsyncTask<Integer, Integer, Integer> {
		private long balance;
		private int bid;
		private MyTitle tt;
		private String dbName;

		public Mini(long balance, int bid,String dbName, MyTitle tt) {
			this.balance = balance;
			this.bid = bid;
			this.dbName = dbName;
			this.tt = tt;
		}

		@Override
		protected void onPreExecute() {
			if (!pd.isShowing())
				pd.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (!odao.isOpen(bid,dbName)) {
				if (balance >= 5) {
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
				// Result 1 stores an IsOpen record holding bid and the same 5 used as the balance
				// threshold, both as strings, and passes mHandler and the title along so the reply
				// can open it.
				IsOpen is = new IsOpen();
				is.bid = bid + "";
				is.sc = 5 + "";
				odao.addOpen(is,dbName, mHandler, tt);
			} else if (result == 2) {
				NeedFragmentDialog dialogFragment = NeedFragmentDialog
						.newInstance(balance);
				dialogFragment.show(MainActivity.this.getFragmentManager(),
						"dialog");
			} else {
				openTitle(tt);
			}
			// pd is dismissed whatever the result, even while addOpen may still be pending;
			// mHandler's own isShowing check makes a second dismiss harmless.
			if (pd.isShowing())
				pd.dismiss();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there.
	 * Message 1 must carry the MyTitle to open in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (pd.isShowing())
				pd.dismiss();
			// Any other what value only dismisses pd.
			switch (msg.what) {
			case 1:
				MyTitle obj = (MyTitle) msg.obj;
				openTitle(obj);
				break;
			case -1:
				CommonUtil.showToask(MainActivity.this,
						"请在有网络情况下打开本章节，谢谢！");
				break;
			}
		}
	};

	private ImageView ivvClose;

	private void openTitle(MyTitle tt) {
		// A nonzero mylevel goes to ChaActivity and works offline; level 0 titles need a network
		// and go to VideoBuffer.
		if (tt.mylevel != 0) {
			Intent intent = new Intent(MainActivity.this, ChaActivity.class);
			intent.putExtra("m", 1);
			intent.putExtra("id", tt.id);
			intent.putExtra("bid", bid);
			intent.putExtra("title", tt.title);
			intent.putExtra("level", tt.mylevel);
			intent.putExtra("dbName", dbName);
			intent.putExtra("num", 1);
			intent.putExtra("cl", chapterLevel);
			startActivity(intent);
		} else {
			// Offline, each call inflates a fresh define_dialog layout and rebinds tvInfo, btnReg,
			// btnCancel and ivvClose to it before showing the shared dialog.
			if (!NetworkManager.checkNet(MainActivity.this)) {
				FrameLayout fl = (FrameLayout) getLayoutInflater().inflate(
						R.layout.define_dialog, null);
				tvInfo = (TextView) fl.findViewById(R.id.tvInfo);
				btnReg = (Button) fl.findViewById(R.id.btnReg);
				btnCancel = (Button) fl.findViewById(R.id.btnCancel);
				LinearLayout llClose = (LinearLayout) fl.findViewById(R.id.llClose);
				llClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
				ivvClose = (ImageView) fl.findViewById(R.id.ivClose);
				ivvClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
				TextView tvTitle = (TextView) fl.findViewById(R.id.tvTitle);
				tvTitle.setText("网络提醒");
				tvInfo.setText(getResources().getString(
						R.string.need_network));

				// setContentView rejects a view that already has a parent, so any existing parent
				// is detached first. It replaces the content of the reused dialog, so a second
				// tap shows the reminder once.
				if (fl.getParent() != null) {
					((ViewGroup) fl.getParent()).removeView(fl);
				}
				// The content width is the first element of Constant.getDisplay minus 30 pixels,
				// with height wrapping the content.
				int[] size = Constant.getDisplay(MainActivity.this);
				dialog.setContentView(fl, new LinearLayout.LayoutParams(
						size[0] - 30, LinearLayout.LayoutParams.WRAP_CONTENT));
				btnReg.setText("启用wifi");
				btnReg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing())
							dialog.dismiss();
						WifiManager wifiManager = (WifiManager) MainActivity.this
								.getSystemService(Context.WIFI_SERVICE);
						// Wi-Fi is only switched on, with a toast, when it is currently off; if it
						// is already on the button just closes the dialog.
						if (!wifiManager.isWifiEnabled()) {
							wifiManager.setWifiEnabled(true);
							CommonUtil.showToask(MainActivity.this, "启用wifi成功，请检查信号!");
						}
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// Online, VideoBuffer receives exactly the same extras that ChaActivity gets.
				Intent intent = new Intent(MainActivity.this,
						VideoBuffer.class);
				intent.putExtra("m", 1);
				intent.putExtra("id", tt.id);
				intent.putExtra("bid", bid);
				intent.putExtra("title", tt.title);
				intent.putExtra("level", tt.mylevel);
				intent.putExtra("dbName", dbName);
				intent.putExtra("num", 1);
				intent.putExtra("cl", chapterLevel);
				startActivity(intent);
			}
		}
	}

	private class LoadTitle extends
			AsyncTask<Integer, Integer, List<MyTitle>> {
		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected List<MyTitle> doInBackground(Integer... params) {
			// params[0] is the bid passed to execute in onCreate.
			islocal = odao.isOpen(params[0],dbName);
			return dao.searchAllByBid(params[0], dbName);
		}

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (pd.isShowing())
					pd.dismiss();
			}
		};

		@Override
		protected void onPostExecute(List<MyTitle> result) {
			// A null or empty list leaves adapter null and the list empty, which also turns off
			// the refresh in onResume.
			if (result != null && result.size() > 0) {
				adapter = new TitleAdapter(result);
				lvTitles.setAdapter(adapter);
			}
			// Dismissal goes through this task's handler, created on the main thread with the
			// task, so pd closes on a later pass of the main looper after the adapter is set.
			mHandler.sendEmptyMessage(0);
		}
	}

	private class ViewHolder {
		public TextView tv_title_item;
		public ImageView ivS;
		public RatingBar rating;
	}

	/**
	 * Binds each MyTitle to a title_item row and attaches that row's click behaviour; all is held
	 * as given, not copied here.
	 */
	private class TitleAdapter extends BaseAdapter {
		List<MyTitle> all;

		public TitleAdapter(List<MyTitle> all) {
			this.all = all;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the MyTitle; rows read their title from all
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Overwritten on every getView call; it only carries the current row's count into its
		 * label.
		 */
		int num = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(
						R.layout.title_item, null);
				holder.ivS = (ImageView) convertView.findViewById(R.id.ivS);
				holder.tv_title_item = (TextView) convertView
						.findViewById(R.id.tv_title_item);
				holder.rating = (RatingBar) convertView
						.findViewById(R.id.rating);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyTitle tt = all.get(position);
			final String t = tt.title;
			// Runs a database count for this title on every bind, including rebinds of recycled
			// rows.
			num = mdao.searchTotal(tt.id, dbName);

			// Shows s1 only when FileOperation.isOpen is false, islocal is false and the title
			// contains neither soft_fun nor soft_start; for example, a title containing soft_start
			// shows oss even in a locked book.
			if (!FileOperation.isOpen(MainActivity.this) && !islocal
					&& !t.contains(getResources().getString(R.string.soft_fun))
					&& !t.contains(getResources().getString(
							R.string.soft_start))) {
				holder.ivS.setImageResource(R.drawable.s1);
			} else {
				holder.ivS.setImageResource(R.drawable.oss);
			}
			// Titles with a nonzero level show their count between the leftinclude and
			// rightinclude strings; level 0 titles get the media suffix instead.
			if (tt.mylevel != 0) {
				holder.tv_title_item.setText(tt.title
						+ getResources().getString(R.string.leftinclude) + num
						+ getResources().getString(R.string.rightinclude));
			} else {
				holder.tv_title_item.setText(tt.title
						+ getResources().getString(R.string.media));
			}
			holder.tv_title_item
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// isUp, or a soft_fun or soft_start title, opens at once. Otherwise an
							// unlocked book opens, and a locked one shows pd and starts
							// spendPoint.
							if (isUp
									|| t.contains(getResources().getString(
											R.string.soft_fun))
									|| t.contains(getResources().getString(
											R.string.soft_start))) {
								openTitle(tt);
							} else {
								if (!islocal) {
									pd.show();
									spendPoint(tt);
								} else {
									openTitle(tt);
								}
							}
						}
					});
			// Every row's rating is fixed at 5.
			holder.rating.setRating(5);
			holder.rating.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Unlike the title click, this reads the open flag from IsOpenDao on the main
					// thread at tap time and has no isUp or soft-title branch, and it calls
					// spendPoint without showing pd first.
					if (!odao.isOpen(bid,dbName)) {
						spendPoint(tt);
					} else {
						openTitle(tt);
					}
				}
			});
			return convertView;
		}
	}

	private TitleAdapter adapter = null;
	private TextView tvInfo;
	private Button btnReg;
	private Button btnCancel;
}
