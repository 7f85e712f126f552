/*
 * Splash screen that shows a loading animation, the version name and, when its date is today, a
 * welcome text from Sysinit. Meanwhile LoadThread prepares the databases and libraries in the
 * background. LoadThread sends message 1 to hd whether its work succeeds or throws, and hd then
 * opens LibsActivity and finishes the splash.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.update.ActivityGuard;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.model.Lib;
import com.teltenor.sichuan.ctest.model.LibDao;
import com.teltenor.sichuan.ctest.model.LocalInfoDao;
import com.teltenor.sichuan.ctest.model.StudyLogDao;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

import java.util.Date;
import java.util.List;

public class DefaultActivity extends Activity {
	/**
	 * Delay in milliseconds before LibsActivity opens once loading ends.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1;
	private LocalInfoDao ldao;
	private AnimationDrawable draw;
	private ImageView ivLoad;
	private TextView tvWel,tvVersion;
	private Sysinit init = null;
	private LibDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityGuard.checkDevice(this);
		ActivityGuard.checkIntegrity(this);
		ActivityGuard.checkNetwork(this);
		setContentView(R.layout.default_login);
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		MobclickAgent.onPageStart("启动应用");
		// The login flag is reset to 0 on every launch.
		Constant.islogin = 0;
		dao = new LibDao(this);
		init = SysInitDao.getInit();
		Constant.init(DefaultActivity.this);
		// LoadThread uses ldao, so it is set before the thread starts.
		ldao = new LocalInfoDao(this);
		new Thread(new LoadThread(DefaultActivity.this)).start();
		ivLoad = (ImageView) findViewById(R.id.ivLoad);
		ivLoad.setBackgroundResource(R.anim.animation_list);
		tvWel=(TextView) findViewById(R.id.tvWel);
		tvVersion=(TextView) findViewById(R.id.tvVersion);
		// If the version lookup throws, the label is simply left as it is.
		try{
			tvVersion.setText("当前版本:"+getVersionName());
		}catch(Exception e){}
		
		if (init != null) {
			// The welcome text shows only when init.dt equals today's date as formatted by
			// Constant.SimpleDt.
			if (Constant.SimpleDt(new Date()).equals(init.dt)) {
				tvWel.setText(init.maininfo);
			}
		}
		draw = (AnimationDrawable) ivLoad.getBackground();
		draw.start();
	}
	
	private String getVersionName() throws Exception{   
		  
        //获取packagemanager的实例    
        PackageManager packageManager = getPackageManager();   
        //getPackageName()是当前应用的包名，0表示不请求额外信息    
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);   
        String version = packInfo.versionName;   
        return version;   
    } 

	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(DefaultActivity.this,
							LibsActivity.class);
					DefaultActivity.this.startActivity(mainIntent);
					MobclickAgent.onPageEnd("启动结束");
					DefaultActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGHT);
		}
	};

	private class LoadThread implements Runnable {
		Context ct;

		public LoadThread(Context ct) {
			this.ct = ct;
		}

		@Override
		public void run() {
			try {
				StudyLogDao.getInstance().addStudyLog(ct,1,0,"用户登录");
				Constant.initialDB(ct);
				SysInitDao.initSysinit();
				if (dao.noReady()) {
					List<Lib> result = dao.searchAllNo();
					if (result != null) {
						for (Lib lib : result) {
							Constant.initiallib(ct, lib.db);
							Constant.initialIco(ct, lib.dbico[0]);
						}
						// Marking happens in a second pass, after every lib's files are prepared.
						// An exception while preparing files therefore skips the marking for the
						// whole list.
						for (Lib lib : result) {
							lib.isready = 1;
							dao.update(lib);
						}
					}
				}
				Constant.upDate(DefaultActivity.this);
				Constant.upWeb();
				ldao.initData();
				Vitamio.initialize(ct);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hd.sendEmptyMessage(1);
		}
	}
}
