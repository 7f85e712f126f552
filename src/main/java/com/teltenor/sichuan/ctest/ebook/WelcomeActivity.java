/*
 * Shows the books of one database, named by the launching intent's "dbName" extra, as a two-column
 * grid of colored tiles, and opens MainActivity for a tapped book. Every onResume starts LoadTask,
 * which reads the books off the main thread, rebuilds the grid and starts one LoadOpen per tile to
 * set its icon. A tap writes the book's extras into the shared intent field and runs Mini. If
 * Mini's check or FileOperation.isOpen passes, MainActivity starts at once; otherwise spendPoint
 * checks a balance before opening. The progress dialog pd is shown by these tasks and dismissed by
 * the handler or task that ends each flow.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.dialogs.NeedFragmentDialog;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.Book;
import com.teltenor.sichuan.ctest.model.BookDao;
import com.teltenor.sichuan.ctest.model.IsOpen;
import com.teltenor.sichuan.ctest.model.IsOpenDao;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	TextView tvScore;
	Button btnGet;
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so after returning from MainActivity the grid is rebuilt and each
		// tile's icon is read again from bdao.
		new LoadTask(dbName).execute();
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private BookDao bdao;
	private Sysinit init;
	private IsOpenDao odao;
	private LayoutInflater inflater;
	private int id;
	private String dbName;
	private TableLayout tabContent;
	/**
	 * Handler passed to odao.addOpen in spendPoint. It dismisses pd first. Then what -1 shows a
	 * no-network toast and what 1 starts MainActivity with the prepared intent.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(pd.isShowing())pd.dismiss();
			switch(msg.what){
			case -1:CommonUtil.showToask(WelcomeActivity.this, "请在有网络情况下打开本章节，谢谢！");
			break;
			case 1:
				WelcomeActivity.this.startActivity(intent);
				break;
			default: break;
			}
		}
	};
	/**
	 * Called from Mini when the tapped book is not yet marked open. Book 187 opens directly. Any
	 * other book queries the balance. At least 5 adds an IsOpen record, and MainActivity is then
	 * started from mHandler. Less shows a NeedFragmentDialog, or a toast when there is no network.
	 */
	public void spendPoint(final int id){
		if(!FileOperation.isOpen(this)){
			if(id==187){
				if(pd.isShowing())pd.dismiss();
				WelcomeActivity.this.startActivity(intent);
				return;
			}
			FileOperation.getBalance(WelcomeActivity.this, new CallbackString() {
				
				@Override
				public void onSuccessString(String result) {
					// A result that does not parse as a long leaves f at 0, so "abc" is handled
					// like an empty balance.
					long f=0;
					try{
						f=Long.parseLong(result);
					}catch(Exception e){
						
					}
					// For example, a result of "7" gives 7 ≥ 5, so an IsOpen with bid set to the
					// book id and sc "5" is stored.
					if(f>=5){
						IsOpen is=new IsOpen();
						is.bid=id+"";
						is.sc="5";
						odao.addOpen(is, dbName, mHandler, null);
					}else{
						if(!NetworkManager.checkNet(WelcomeActivity.this)){
							CommonUtil.showToask(WelcomeActivity.this, "请在有网络情况下打开本章节，谢谢！");
						}else{
						FragmentManager fm=getFragmentManager();
						NeedFragmentDialog dialogFragment = NeedFragmentDialog.newInstance(f);
				        
						dialogFragment.show(fm, "dialog");
						}
						if(pd.isShowing())pd.dismiss();
					}
				}
			});
			
		}else{
			WelcomeActivity.this.startActivity(intent);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler hd=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WelcomeActivity.this.startActivity(intent);
		}
	};
	private Intent in;
	private int color;
	private TextView tvWel;
	private LinearLayout llSetting;
	ImageView ivClose;
	private CustomProgressDialog pd;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private TextView tvTitle;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_main);
		// permitAll disables StrictMode's thread checks on API levels above 9, so disk or network
		// calls made on the main thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		       StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		       StrictMode.setThreadPolicy(policy);
		   }
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);   
		// Screen width is stored in a static Constant field so that other code can read it.
		Constant.WIDTH = dm.widthPixels;  
		ExitApplication.getInstance().addActivity(this);
		llSetting=(LinearLayout)findViewById(R.id.llSetting);
		llSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(WelcomeActivity.this, MySActivity.class);
				WelcomeActivity.this.startActivity(in);
			}
		});
		pd= CustomProgressDialog.createDialog(this);
		pd.setMessage(this.getResources().getString(R.string.loading));
		bdao=new BookDao(getApplicationContext());
		odao=new IsOpenDao(getApplicationContext());
		inflater=this.getLayoutInflater();
		tvWel=(TextView)findViewById(R.id.tvWel);
		// When init is null, tvWel keeps the text from the layout.
		init=SysInitDao.getInit();
		tvWel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		if(init!=null){
			tvWel.setText(init.middleinfo);
		}
		in=WelcomeActivity.this.getIntent();
		dbName = in.getStringExtra("dbName");
		// The "cl" extra is a hex color without its '#'. For example, "FF8800" becomes "#FF8800"
		// and is used as every tile's background.
		color = Color.parseColor("#"+in.getStringExtra("cl"));
		tabContent=(TableLayout)findViewById(R.id.tabContent);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(in.getStringExtra("title")+this.getResources().getString(R.string.study_start));
		// Built once and reused for every tap, and each tile's onClick overwrites its extras
		// before launching.
		intent=new Intent(WelcomeActivity.this,MainActivity.class);
		ivSetting=(ImageView)findViewById(R.id.ivSetting);
		ivSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(WelcomeActivity.this, MySActivity.class);
				WelcomeActivity.this.startActivity(in);
			}
		});
	}
	private ImageView ivSetting;
	
	/**
	 * Loads every book of the named database in the background. An exception yields null, and
	 * onPostExecute then leaves the grid untouched but still dismisses pd.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, List<Book>>{
		private String name;
		public LoadTask(String name){
			this.name=name;
		}
		@Override
		protected List<Book> doInBackground(Integer... params) {
			List<Book> list = null;
			try{
				list=bdao.searchAll(name);
			}catch(Exception e){
				
			}
			return list;
		}
		@Override
		protected void onPreExecute() {
			if(!pd.isShowing())
				pd.show();
		}
		@Override
		protected void onPostExecute(List<Book> result) {
			if(result!=null){
			int count=0;
			TableRow tr=null;
			// Clears the table and its icon list because both are rebuilt on every onResume.
			tabContent.removeAllViews();
			alls.clear();
			if(result!=null){
				int[] data=Constant.getDisplay(WelcomeActivity.this);
				// Tiles are half of data[0] minus 20 px wide and 120 px tall, with 5 px margins.
				// For example, a data[0] of 1080 gives 520 px tiles.
				TableRow.LayoutParams params = 
						new TableRow.LayoutParams(data[0]/2-20,120);
				params.setMargins(5, 5, 5, 5);
				if(result!=null)
					for(int k=0;k<result.size();k++){
					final int i=k;
					final Book bk=result.get(i);
					// A new row starts at each even count, so tiles pair up: 5 books give rows of
					// 2, 2 and 1.
					if(count%2==0){
						tr=new TableRow(WelcomeActivity.this);
						tabContent.addView(tr);	
					}
					final String name=bk.name;
					FrameLayout ll = (FrameLayout) inflater.inflate(R.layout.lib_item, null);
					ll.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intent.putExtra("cl", 1);
							// The activity field id keeps the last tapped book, and Mini and
							// spendPoint read that field, not a parameter.
							id=bk.id;
							intent.putExtra("id", id);
							intent.putExtra("title",name);
							intent.putExtra("dbName", dbName);
							new Mini(intent,i,name,dbName).execute();
						}
					});
					ll.setBackgroundColor(color);
					TextView tvTitle = (TextView)ll.findViewById(R.id.tvTitle);
					tvTitle.setText(name);
					ImageView ivPic = (ImageView)ll.findViewById(R.id.ivPic);
					// The position in alls equals the book index k, which lets Mini change the
					// icon of the tapped tile.
					alls.add(ivPic);
					// This icon is a placeholder until LoadOpen finishes. The first book always
					// shows oss, and the others show s1 unless FileOperation.isOpen is true.
					if(!FileOperation.isOpen(WelcomeActivity.this)&&i!=0)
						ivPic.setImageResource(R.drawable.s1);
					else
						ivPic.setImageResource(R.drawable.oss);
					new LoadOpen(ivPic,bk).execute(dbName);
					tr.addView(ll,params);
					count++;
				}}
			}
			if(pd.isShowing())pd.dismiss();
		}
	}
	private List<ImageView> alls=new ArrayList<ImageView>();
	/**
	 * Sets a single tile's icon once bdao reports whether that book is open for dbName.
	 */
	private class LoadOpen extends AsyncTask<String, Integer, Boolean>{
		private ImageView iv;
		private Book book;
		public LoadOpen(ImageView iv,Book book){
			this.iv=iv;
			this.book=book;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return bdao.isOpen(book, dbName);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(FileOperation.isOpen(WelcomeActivity.this)||result){
				iv.setImageResource(R.drawable.oss);
			}else{
				iv.setImageResource(R.drawable.s1);
			}
		}
	}
	/**
	 * Decides whether the tapped book can open without spending. It returns 1 when odao records
	 * the book as open or its name contains the soft_jichu string, and 2 otherwise.
	 */
	private class Mini extends AsyncTask<Integer, Integer, Integer>{
		private Intent in;
		private int i;
		private String name;
		private String dbName;
		public Mini(Intent in,int i,String name,String d){
			this.in=in;
			this.i=i;
			this.name=name;
			this.dbName=d;
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			return (odao.isOpen(id,dbName)||name.contains(WelcomeActivity.this.getResources().getString(R.string.soft_jichu)))?1:2;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// On success the tile switches to the opened icon and MainActivity starts. Otherwise
			// spendPoint decides, and pd stays visible until that path dismisses it.
			if(FileOperation.isOpen(WelcomeActivity.this)||result==1){
				alls.get(i).setImageResource(R.drawable.oss);
				WelcomeActivity.this.startActivity(in);
				if(pd.isShowing())pd.dismiss();
				
			}else{
				spendPoint(id);
			}
		}
		@Override
		protected void onPreExecute() {
			pd.show();
		}
		
	}
}
