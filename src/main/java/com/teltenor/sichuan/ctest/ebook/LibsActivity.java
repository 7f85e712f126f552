/*
 * Main library screen. It builds a sliding home view in which a centre panel covers a left and a
 * right panel, and it lists library entries three to a row from LibDao. Tapping a tile starts
 * Mini, which on a background thread chooses between downloading the lib, updating it, or opening
 * it in WelcomeActivity. onCreate sets the static Constant flags and starts TryService. On the
 * first entry only, it may restore the last exam into ChaActivity; it then calls refresh(), which
 * fills the list and compares the app version with Constant.version. The back key first closes an
 * open side page, then exits only on a second press within 2000 ms.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.common.Setting;
import com.teltenor.sichuan.ctest.common.UpdateHelper;
import com.teltenor.sichuan.ctest.common.UpdateManager;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.deview.HomeCenterLayout;
import com.teltenor.sichuan.ctest.deview.LoginReg;
import com.teltenor.sichuan.ctest.deview.UserMenu;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.Lib;
import com.teltenor.sichuan.ctest.model.LibDao;
import com.teltenor.sichuan.ctest.model.LibItem;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.NewsListActivity;
import com.teltenor.sichuan.ctest.model.SoftVersion;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;
import com.teltenor.sichuan.ctest.services.TryService;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

public class LibsActivity extends Activity {

	private LinearLayout llFeedBack, llMore, llForward;
	private ListView lvBooks;
	private LayoutInflater inflater;
	private TextView tvWel, tvLove, tvTitle, tvInfo, tvNavigate, tvAuto,
			tvAbout, tvHelp;
	private CheckBox chkAuto;
	private Button btnReg, btnExit, btnCancel, btnForward;
	private UpdateManager mUpdateManager;
	private Dialog dialog;
	private LibDao dao;
	private MyUserDao uDao;
	private ImageView ivClose, ivRefresh;
	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press always satisfies the greater-than-2000 test and only shows the toast.
	 */
	private long firstTime = 0;
	private PreferencesManager pm;
	/**
	 * Display values from Constant.getDisplay. data[0] is used as the width for the side panels,
	 * the UserMenu and each UpdateManager.
	 */
	private int[] data;
	private CustomProgressDialog pd;
	private Sysinit init;
	private LoginReg lrUser;
	private HomeCenterLayout centerLayout;
	/**
	 * Each side panel is the screen width minus this value. For example, data[0] = 720 gives
	 * panels 660 wide.
	 */
	private int moveWidth = 60;

	private UserMenu um;
	private BookAdapter bdapter;

	/**
	 * Passed to UpdateManager.checkUpdateInfo by down(). Any message it receives just redraws the
	 * current adapter so tiles reflect the download. The app-version check in refresh() passes
	 * null, so that path never redraws.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bdapter != null) {
				bdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onPause() {
		Constant.RUN = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Login, registration and logout happen in other activities, so each resume re-fetches the
		// balance and refreshes both user views.
		Constant.RUN = true;
		initLove();
		if (lrUser != null) {
			lrUser.refresh();
		}
		if (um != null) {
			um.refresh();
		}
		super.onResume();
	}

	/**
	 * 刷新列表
	 */
	private void refresh() {
		try {
			SoftVersion version = Constant.version;
			List<LibItem> result;
			// The row count comes from the init record when it exists and is nonzero; otherwise it
			// falls back to 15.
			if (init == null || init.raw == 0) {
				result = dao.searchLibItems(15);
			} else {
				result = dao.searchLibItems(init.raw);
			}
			// A null result leaves the previous adapter, if any, in place.
			if (result != null) {
				bdapter = new BookAdapter(result, this);
				lvBooks.setAdapter(bdapter);
				lvBooks.setDividerHeight(0);
			}
			if (version != null) {
				try {
					String name = Constant.getVersionName(this);
					// Versions are compared as floats. A server version of "2.1" against an
					// installed "2.0" builds an UpdateManager; a non-numeric version throws
					// NumberFormatException, which is caught just below.
					if (Float.parseFloat(version.version) > Float
							.parseFloat(name)) {
						// Type 0 with a null icon for the app itself, unlike down(), which passes
						// the lib's type and icon.
						mUpdateManager = new UpdateManager(this,
								version.upUrl, version.upContent, 0,
								null, data[0]);
						mUpdateManager.checkUpdateInfo(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 检测是否有记录
	 */
	private void auto() {
		// Reads the saved exam record and opens ChaActivity with it when its database file exists.
		Setting set = Constant.getSetting(this);
		int id = set.id;
		String title = set.title, name = set.dbName;
		int n = set.num;
		if (UpdateHelper.isFile(name)) {
			// A record with any zero id or num, or an empty title or name, is left as it is and
			// nothing opens.
			if (id != 0 && !"".equals(title) && !"".equals(name) && n != 0) {
				Intent intent = new Intent(this, ChaActivity.class);
				intent.putExtra("m", 0);
				intent.putExtra("id", set.id);
				intent.putExtra("title", set.title);
				intent.putExtra("level", set.level);
				intent.putExtra("dbName", name);
				intent.putExtra("num", set.num);
				startActivity(intent);
			}
		} else {
			// The record points to a database file that is absent, so it is cleared instead of
			// reopened.
			setSettingNo();
		}

	}

	/**
	 * 清除考试记录
	 */
	public void setSettingNo() {
		// Clears the record only while getIsR returns 1; with any other value this does nothing.
		int m = Constant.getIsR(this);
		if (m == 1) {
			Setting set = Constant.getSetting(this);
			set.level = 0;
			set.id = 0;
			set.title = "";
			set.dbName = "";
			set.num = 0;
			Constant.setSetting(this, set);
		}
	}

	/**
	 * 获取并显示积分余额
	 */
	private void initLove() {
		// The balance is fetched through a callback. Only the success case is handled here, so on
		// failure tvLove keeps whatever text it had.
		FileOperation.getBalance(this, new CallbackString() {

			@Override
			public void onSuccessString(String result) {
				tvLove.setText(getResources().getString(R.string.current_score)
						+ result
						+ getResources().getString(R.string.dan_score));
				tvLove.setTextColor(getResources().getColor(R.color.love_num));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Constant.initial(this);
		// The news badge in libmain polls while RUN holds, so RUN is raised before it is built.
		Constant.RUN = true;
		setContentView(R.layout.libmain);
		// Above API 9 the thread policy is set to permitAll, so disk and network calls made on the
		// UI thread are not flagged by StrictMode.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Registers this activity so that ExitApplication.exit() in onKeyDown can finish it.
		ExitApplication.getInstance().addActivity(this);
		pm = new PreferencesManager(this);
		pm.save("init_score", Boolean.valueOf(false));
		FileOperation.intiBalance(this);
		FileOperation.intiIsSpend(this);
		data = Constant.getDisplay(this);
		pd = CustomProgressDialog.createDialog(this);
		// FRUN and URUN are raised here and, together with RUN, lowered in onDestroy.
		Constant.FRUN = true;
		Constant.URUN = true;
		Constant.startRefresh(this);
		startService(new Intent(this, TryService.class));
		pd.setMessage(getResources().getString(R.string.loading));
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.homeLeft);
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.homeRight);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(data[0]
				- moveWidth, LayoutParams.FILL_PARENT);
		// The left panel keeps a right margin of 50 and the right panel a left margin of 50, each
		// panel being data[0] minus moveWidth wide.
		lParam.setMargins(0, 0, 50, 0);
		leftLayout.setLayoutParams(lParam);
		FrameLayout.LayoutParams rParam = new FrameLayout.LayoutParams(data[0]
				- moveWidth, LayoutParams.FILL_PARENT);
		rParam.setMargins(50, 0, 0, 0);
		rightLayout.setLayoutParams(rParam);
		centerLayout = (HomeCenterLayout) findViewById(R.id.homeCenter);

		um = (UserMenu) findViewById(R.id.um);
		// UserMenu gets the full screen width and the centre layout it works with.
		um.setWidth(data[0]);
		um.setCenter(centerLayout);
		if (um != null) {
			um.init();
		}

		// Both side panels start hidden; centerLayout receives them so it can show them when its
		// page changes.
		leftLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);
		centerLayout.setBrotherLayout(leftLayout, rightLayout);
		ImageButton leftBtn = (ImageButton) this
				.findViewById(R.id.ivTitleBtnLeft);
		LinearLayout leftll = (LinearLayout) this
				.findViewById(R.id.llTitleBtnLeft);
		final ImageButton rightBtn = (ImageButton) this
				.findViewById(R.id.ivTitleBtnRight);
		LinearLayout rightll = (LinearLayout) this
				.findViewById(R.id.llitleBtnRight);
		// The left title area and button open page 1, and the right ones open page 2. Tapping
		// either while any side page is open returns to page 0.
		leftll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = centerLayout.getPage();
				if (p == 0) {
					centerLayout.setPage(1);
				} else {
					centerLayout.setPage(0);
				}
			}
		});
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = centerLayout.getPage();
				if (p == 0) {
					centerLayout.setPage(1);
				} else {
					centerLayout.setPage(0);
				}
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = centerLayout.getPage();
				if (p == 0) {
					centerLayout.setPage(2);
				} else {
					centerLayout.setPage(0);
				}
			}
		});
		rightll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = centerLayout.getPage();
				if (p == 0) {
					centerLayout.setPage(2);
				} else {
					centerLayout.setPage(0);
				}
			}
		});

		llFeedBack = (LinearLayout) this.findViewById(R.id.llFeedBack);
		llFeedBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the Umeng feedback screen.
				FeedbackAgent agent = new FeedbackAgent(LibsActivity.this);
				agent.startFeedbackActivity();
			}
		});
		lvBooks = (ListView) this.findViewById(R.id.lvBooks);
		tvWel = (TextView) findViewById(R.id.tvWel);
		inflater = this.getLayoutInflater();
		dao = new LibDao(this);
		uDao = new MyUserDao(this);
		// 首次进入时恢复上次的考试记录
		if (Constant.islogin == 0) {
			if (Constant.getIsR(this) == 1) {
				auto();
			}
		}
		// Must come before refresh(), which reads init.raw to choose the row count.
		init = SysInitDao.getInit();
		Constant.islogin = 1;
		refresh();
		tvNavigate = (TextView) findViewById(R.id.tvNavigate);
		tvWel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		if (init != null) {
			tvNavigate.setText(init.leftinfo);
			tvWel.setText(init.middleinfo);
		}
		tvAuto = (TextView) findViewById(R.id.tvAuto);
		// Tapping the label flips the checkbox and stores 1 or 0 through setIsSetting. Turning it
		// off also calls setSettingNo to clear the saved exam record.
		tvAuto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean m = chkAuto.isChecked();
				if (!m) {
					chkAuto.setChecked(true);
					Constant.setIsSetting(LibsActivity.this, 1);
					tvAuto.setTextColor(getResources().getColor(
							R.color.auto_yes));
					tvAuto.setText(getResources().getString(R.string.isr));
				} else {
					setSettingNo();
					chkAuto.setChecked(false);
					Constant.setIsSetting(LibsActivity.this, 0);
					tvAuto.setTextColor(getResources().getColor(R.color.auto_no));
					tvAuto.setText(getResources().getString(R.string.isrc));
				}
			}
		});
		tvHelp = (TextView) findViewById(R.id.tvHelp);
		tvHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibsActivity.this,
						NewsListActivity.class);
				startActivity(intent);
			}
		});
		tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibsActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		tvLove = (TextView) findViewById(R.id.tvLove);
		ivRefresh = (ImageView) findViewById(R.id.ivReresh);
		pm = new PreferencesManager(this);
		// Shows total_score from preferences without a network call, unlike initLove.
		ivRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tvLove.setText(getResources().getString(R.string.current_score)
						+ pm.get("total_score")
						+ getResources().getString(R.string.dan_score));
			}
		});
		llMore = (LinearLayout) findViewById(R.id.llMore);
		llMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibsActivity.this,
						IntroActivity.class);
				startActivity(intent);
			}
		});
		chkAuto = (CheckBox) findViewById(R.id.chkAuto);
		// Sets the initial state before the listener is attached, so this setChecked fires no
		// callback.
		if (Constant.getIsR(this) == 1) {
			chkAuto.setChecked(true);
			tvAuto.setTextColor(getResources().getColor(R.color.auto_yes));
			tvAuto.setText(getResources().getString(R.string.isr));
		} else {
			chkAuto.setChecked(false);
			tvAuto.setTextColor(getResources().getColor(R.color.auto_no));
			tvAuto.setText(getResources().getString(R.string.isrc));
		}
		// Same writes as the tvAuto label: checked stores 1, unchecked clears the record and
		// stores 0.
		chkAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Constant.setIsSetting(LibsActivity.this, 1);
					tvAuto.setTextColor(getResources().getColor(
							R.color.auto_yes));
					tvAuto.setText(getResources().getString(R.string.isr));
				} else {
					setSettingNo();
					Constant.setIsSetting(LibsActivity.this, 0);
					tvAuto.setTextColor(getResources().getColor(R.color.auto_no));
					tvAuto.setText(getResources().getString(R.string.isrc));
				}
			}
		});
		btnExit = (Button) this.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibsActivity.this,
						IntroActivity.class);
				startActivity(intent);
			}
		});

		lrUser = (LoginReg) findViewById(R.id.lrUser);
		lrUser.setOnLoginClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibsActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			}
		});
		lrUser.setOnRegClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibsActivity.this,
						UserRegActivity.class);
				startActivity(intent);
			}
		});
		// Logs the user out through uDao, then refreshes both views so they show the logged-out
		// state.
		lrUser.setOnAbortClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uDao.abortUser();
				lrUser.refresh();
				um.refresh();
			}
		});

		new LoadTask(this).execute();
	}

	/**
	 * Chooses what a tile tap does while the progress dialog is shown. Code 1 (isUpdate false)
	 * calls down with type 2. Code 2 (isUpdate and isDown both true) calls send. Code 3 (isUpdate
	 * true, isDown false) calls down with type 1.
	 */
	private class Mini extends AsyncTask<Integer, Integer, Integer> {

		private Lib lib;
		private String name;

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = 0;
			if (!dao.isUpdate(name)) {
				i = 1;
			} else {
				if (dao.isDown(name)) {
					i = 2;
				} else {
					i = 3;
				}
			}
			return i;
		}

		public Mini(Lib lib, String name) {
			super();
			this.lib = lib;
			this.name = name;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// doInBackground returns only 1, 2 or 3, so the else branch is exactly code 3.
			if (result == 1) {
				down(lib, 2);
			} else if (result == 2) {
				send(lib);
			} else {
				down(lib, 1);
			}
			// The dialog is dismissed after the action has been dispatched, whichever branch ran.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (!pd.isShowing()) {
				pd.show();
			}
		}
	}

	/**
	 * Sleeps 300 ms on a worker thread and returns null; onPostExecute does nothing with it.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, Integer> {

		private Context context;

		public LoadTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

	}

	/**
	 * Each LibItem is one row holding up to three libs in libs[0] to libs[2]. A null slot hides
	 * its tile.
	 */
	public class BookAdapter extends BaseAdapter {

		private List<LibItem> all;
		private Context context;

		public BookAdapter(List<LibItem> all, Context context) {
			super();
			this.all = all;
			this.context = context;
		}

		@Override
		public int getCount() {
			// refresh() builds this adapter only with a non-null list.
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through the holder, so every branch below sets visibility both
			// ways to clear state left by an earlier row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(
						R.layout.libitem, null);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.tvBook1);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holder.llb1 = (LinearLayout) convertView
						.findViewById(R.id.llb1);
				holder.iv_ico1 = (ImageView) convertView
						.findViewById(R.id.iv_ico1);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.tvBook2);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				holder.llb2 = (LinearLayout) convertView
						.findViewById(R.id.llb2);
				holder.iv_ico2 = (ImageView) convertView
						.findViewById(R.id.iv_ico2);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.tvBook3);
				holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
				holder.llb3 = (LinearLayout) convertView
						.findViewById(R.id.llb3);
				holder.iv_ico3 = (ImageView) convertView
						.findViewById(R.id.iv_ico3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LibItem item = all.get(position);
			if (item.libs[0] != null) {
				holder.tv1.setText(item.libs[0].name);
				// dbico[0] goes to Constant.createMap for the image. dbico[1] is a hex colour
				// without the leading hash, so "3399FF" becomes "#3399FF"; Color.parseColor throws
				// IllegalArgumentException on an invalid value.
				holder.iv1.setImageBitmap(Constant.createMap(context,
						item.libs[0].dbico[0]));
				holder.llb1.setVisibility(View.VISIBLE);
				holder.llb1.setBackgroundColor(Color.parseColor("#"
						+ item.libs[0].dbico[1]));
				holder.iv_ico1.setVisibility(View.VISIBLE);
				// Names containing the word for video get the video icon; all others get the book
				// icon.
				if (item.libs[0].name.contains("视频")) {
					holder.iv_ico1.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.video_ico));
				} else {
					holder.iv_ico1.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.book_ico));
				}
				// The listener is replaced on every bind and captures the final item, so a
				// recycled view opens the lib of the row it currently shows.
				holder.llb1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Mini(item.libs[0], item.libs[0].oName)
								.execute();
					}
				});
			} else {
				holder.llb1.setVisibility(View.GONE);
				holder.iv_ico1.setVisibility(View.GONE);
			}
			if (item.libs[1] != null) {
				holder.tv2.setText(item.libs[1].name);
				holder.iv2.setImageBitmap(Constant.createMap(context,
						item.libs[1].dbico[0]));
				holder.llb2.setVisibility(View.VISIBLE);
				holder.iv_ico2.setVisibility(View.VISIBLE);
				if (item.libs[1].name.contains("视频")) {
					holder.iv_ico2.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.video_ico));
				} else {
					holder.iv_ico2.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.book_ico));
				}
				holder.llb2.setBackgroundColor(Color.parseColor("#"
						+ item.libs[1].dbico[1]));
				holder.llb2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new Mini(item.libs[1], item.libs[1].oName)
								.execute();
					}
				});
			} else {
				holder.llb2.setVisibility(View.GONE);
				holder.iv_ico2.setVisibility(View.GONE);
			}
			if (item.libs[2] != null) {
				holder.tv3.setText(item.libs[2].name);
				holder.iv3.setImageBitmap(Constant.createMap(context,
						item.libs[2].dbico[0]));
				holder.llb3.setVisibility(View.VISIBLE);
				holder.llb3.setBackgroundColor(Color.parseColor("#"
						+ item.libs[2].dbico[1]));
				holder.iv_ico3.setVisibility(View.VISIBLE);
				if (item.libs[2].name.contains("视频")) {
					holder.iv_ico3.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.video_ico));
				} else {
					holder.iv_ico3.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.book_ico));
				}
				// Only the third tile checks the network first; the first two start Mini directly.
				holder.llb3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 无网络时提示开启wifi
						if (!NetworkManager.checkNet(LibsActivity.this)) {
							// A new dialog is built on each tap. The close handlers read the
							// dialog field, which always holds the latest one.
							dialog = new Dialog(LibsActivity.this, R.style.dialog);
							FrameLayout mView = (FrameLayout) LibsActivity.this
									.getLayoutInflater().inflate(
											R.layout.define_dialog, null);
							tvTitle = (TextView) mView
									.findViewById(R.id.tvTitle);
							tvInfo = (TextView) mView
									.findViewById(R.id.tvInfo);
							btnReg = (Button) mView.findViewById(R.id.btnReg);
							btnCancel = (Button) mView
									.findViewById(R.id.btnCancel);
							LinearLayout llCloses = (LinearLayout) mView
									.findViewById(R.id.llClose);
							llCloses.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
							ivClose = (ImageView) mView
									.findViewById(R.id.ivClose);
							ivClose.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
							tvTitle.setText("网络提醒");
							tvInfo.setText(getResources().getString(
									R.string.need_network));
							if (mView.getParent() != null) {
								((ViewGroup) mView.getParent())
										.removeView(mView);
							}
							// The dialog content is the screen width minus 30, with wrapped
							// height.
							int[] s = Constant.getDisplay(LibsActivity.this);
							dialog.addContentView(mView,
									new FrameLayout.LayoutParams(s[0] - 30,
											android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
							btnReg.setText("启用wifi");
							btnReg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									WifiManager wifiManager = (WifiManager) LibsActivity.this
											.getSystemService(Context.WIFI_SERVICE);
									// Wi-Fi is switched on only when it is off, and the toast
									// appears only in that case.
									if (!wifiManager.isWifiEnabled()) {
										wifiManager.setWifiEnabled(true);
										CommonUtil.showToask(LibsActivity.this,
												"启用wifi成功，请检查信号!");
									}
								}
							});
							btnCancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
							dialog.show();
						} else {
							new Mini(item.libs[2], item.libs[2].oName)
									.execute();
						}
					}
				});
			} else {
				holder.llb3.setVisibility(View.GONE);
				holder.iv_ico3.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Caches the three tiles' views for a recycled row so getView skips findViewById after the
	 * first inflate.
	 */
	private class ViewHolder {
		public TextView tv1, tv2, tv3;
		public ImageView iv1, iv2, iv3;
		public LinearLayout llb1, llb2, llb3;
		private ImageView iv_ico1, iv_ico2, iv_ico3;
	}

	/**
	 * Builds a new UpdateManager for the lib's database, name and icon with the given type,
	 * passing hd so the list redraws on its messages.
	 */
	private void down(Lib lib, int type) {
		mUpdateManager = new UpdateManager(this, lib.db, lib.name, type,
				lib.dbico[0], data[0]);
		mUpdateManager.checkUpdateInfo(hd);
	}

	/**
	 * Opens the lib with its id, name, colour value dbico[1] and database name.
	 */
	private void send(Lib lib) {
		Intent in = new Intent(this, WelcomeActivity.class);
		in.putExtra("lid", lib.id);
		in.putExtra("title", lib.name);
		in.putExtra("cl", lib.dbico[1]);
		in.putExtra("dbName", lib.db);
		startActivity(in);
	}

	@Override
	public void onBackPressed() {
		// An open side page is closed first; only page 0 falls through to the default back
		// handling.
		int m = centerLayout.getPage();
		if (m != 0) {
			centerLayout.setPage(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: with firstTime 0, a press at 10000 shows the toast and stores 10000. A press at
		// 11500 is 1500 apart, not over 2000, so exit() runs. A press at 13000 would show the
		// toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int m = centerLayout.getPage();
			if (m != 0) {
				centerLayout.setPage(0);
				return true;
			}
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				CommonUtil.showToask(this, getResources().getString(
						R.string.exit_wait));
				firstTime = secondTime;
				return true;
			}
			ExitApplication.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Lowers the three flags raised in onCreate and onResume and quits the AppUnion SDK before
		// the activity is destroyed.
		Constant.FRUN = false;
		Constant.URUN = false;
		Constant.RUN = false;
		AppUnionSDK.getInstance(this).quitSdk();
		super.onDestroy();
	}
}
