/*
 * Signs a user in from an id and password form. A login tap runs isValidate, shows validDialog and
 * starts LoginThread. LoginThread checks the credentials through MyUserDao off the main thread and
 * posts LOGIN_FINISH with the MyUser, or null, to handler. handler then either reports failure or
 * finishes, first opening AddQuestionActivity when Constant.PURL is "C" or "V". id and pwd are
 * filled by isValidate and are read only after it returns true.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;

public class UserLoginActivity extends Activity 
{
	/**
	 * Message code LoginThread posts to handler when the check completes.
	 */
	private static final int LOGIN_FINISH = 102;
	private EditText etId;
	private EditText etPwd;
	private Button btnReg;
	private Button btnLogin;
	private MyUserDao dao;
	private CustomProgressDialog validDialog;
	/**
	 * Trimmed field values captured by isValidate and handed to LoginThread.
	 */
	private String id;
	private String pwd;
	private TextView tvWel;
	private Sysinit init;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_login);
		if (android.os.Build.VERSION.SDK_INT > 9) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		dao = new MyUserDao(this);
		validDialog = CustomProgressDialog.createDialog(this);
		validDialog.setMessage(getResources().getString(R.string.valid_user));
		etId = (EditText)this.findViewById(R.id.etLoginId);
		etPwd = (EditText)this.findViewById(R.id.etLoginPwd);
		tvWel = (TextView)findViewById(R.id.tvWel);
		init = SysInitDao.getInit();
		// Without a Sysinit the welcome text keeps its layout value.
		if(init!=null)
		{
			tvWel.setText(init.qsbottom);
		}
		btnReg = (Button)findViewById(R.id.btnReg);
		btnReg.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(UserLoginActivity.this,UserRegActivity.class);
				UserLoginActivity.this.finish();
				startActivity(intent);
			}
		});
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(isValidate())
				{
					validDialog.show();
					// Credentials are copied into the Runnable at tap time, so editing the fields
					// afterwards does not change the running check.
					new Thread(new LoginThread(id,pwd)).start();
				}
			}
		});
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@SuppressWarnings("static-access")
	private boolean isValidate()
	{
		boolean result = false;
		id = etId.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		// Checks stop at the first empty field. A blank id turns its hint red and takes focus, and
		// the password is checked only when the id is present. Whitespace-only input counts as
		// empty after the trim.
		if("".equals(id))
		{
			etId.setHint("账号不能为空");
			etId.setHintTextColor(Color.RED);
			etId.setFocusable(true);  
			etId.setFocusableInTouchMode(true);  
			etId.requestFocus();
		}else if("".equals(pwd))
		{
			etPwd.setHint("密码不能为空");
			etPwd.setHintTextColor(Color.RED);
			etPwd.setFocusable(true);  
			etPwd.setFocusableInTouchMode(true);  
			etPwd.requestFocus();
		}else
		{
			result = true;
		}
		return result;
	}
	private class LoginThread implements Runnable
	{
		private String id;
		private String pwd;
		public LoginThread(String id,String pwd)
		{
			this.id = id;
			this.pwd = pwd;
		}
		@Override
		public void run() 
		{
			// The password passes through DesUtil.MD5 before the check, and the third argument is
			// always empty here; this runs off the main thread, so the result is posted rather
			// than shown.
			MyUser user = dao.isValid(id, DesUtil.MD5(pwd),"");
			Message msg = new Message();
			msg.what = LOGIN_FINISH;
			msg.obj = user;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Created on the main thread, so LOGIN_FINISH is handled where views and activities can be
	 * used.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case LOGIN_FINISH:
				MyUser user = (MyUser)msg.obj;
				if(user!=null)
				{
					if(Constant.PURL!=null)
					{
						// Only these two PURL values redirect. AddQuestionActivity gets operation
						// 0 and the type from Constant.TYPE. Both statics are then reset, so a
						// later login does not redirect again.
						if(Constant.PURL.equals("C")||Constant.PURL.equals("V"))
						{
							Intent intent = new Intent(UserLoginActivity.this,AddQuestionActivity.class);
							intent.putExtra("operation", 0);
							int select = Constant.TYPE;
							intent.putExtra("type", select);
							UserLoginActivity.this.startActivity(intent);
							Constant.PURL = null;
							Constant.TYPE = 0;
							UserLoginActivity.this.finish();
						}else
						{
							UserLoginActivity.this.finish();
						}
					}else
					{
						UserLoginActivity.this.finish();
					}
				}else
				{
					CommonUtil.showToask(UserLoginActivity.this, "登录失败");
				}
				// The progress dialog is dismissed after both success and failure.
				if(validDialog.isShowing())
				{
					validDialog.dismiss();
				}
				break;
			}
		}
	};
}
