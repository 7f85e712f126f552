/*
 * Registers a new account or edits the signed-in one, chosen by the "op" extra: "edit" prefills
 * and locks the login id and shows the old-password row, anything else is plain registration.
 * Leaving the id or nickname field starts a background uniqueness check, and the submit button
 * validates the inputs and then hands a MyUser to a worker thread. Both kinds of worker post their
 * result to the single handler, which runs on the main thread and is the only place that updates
 * the UI or closes the screen afterwards. The mode string op and the last validated id, nickname
 * and password are shared between the listeners, isValidate and the handler.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class UserRegActivity extends Activity {
	private EditText etId, etNi, etPwd, etRePwd, etold;
	private Button btnReg, btnLogin;
	private String id, ni, pwd, repwd;
	private TextView tvWel;
	private MyUserDao dao;
	private Intent intent;
	private Sysinit init;
	/**
	 * pd covers the submit round trip and is dismissed by the handler on every message it
	 * receives; validDialog is only dismissed there, after a uniqueness check.
	 */
	private CustomProgressDialog pd, validDialog;
	/**
	 * Null or any value other than "edit" means registration mode; every branch in this class
	 * compares it with "edit" the same way.
	 */
	private String op = null;
	private LinearLayout llold;

	/**
	 * Message "what" codes: REG_FINISH carries add/update success (arg1 1) or failure (arg1 2),
	 * OLD_FINISH reports a wrong old password, and VALID_FINISH carries a uniqueness result.
	 */
	private static final int REG_FINISH = 0X66;
	private static final int OLD_FINISH = 0X67;
	private static final int VALID_FINISH = 0X65;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg);
		// Lifting the thread policy lets the DAO calls below, such as dao.isValidate, run on the
		// main thread without StrictMode penalties.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		// Registers the screen with ExitApplication.
		ExitApplication.getInstance().addActivity(UserRegActivity.this);
		dao = new MyUserDao(UserRegActivity.this);
		validDialog = CustomProgressDialog.createDialog(UserRegActivity.this);
		validDialog.setMessage(getResources().getString(R.string.valid_user));
		pd = CustomProgressDialog.createDialog(UserRegActivity.this);
		llold = (LinearLayout) findViewById(R.id.llold);
		etold = (EditText) findViewById(R.id.etold);
		tvWel = (TextView) findViewById(R.id.tvWel);
		init = SysInitDao.getInit();
		if (init != null) {
			tvWel.setText(init.qsbottom);
		}
		intent = getIntent();
		op = intent.getStringExtra("op");
		// The currently valid local user, or null; edit mode needs it to prefill the form.
		MyUser uu = dao.isValidate(UserRegActivity.this);
		etId = (EditText) findViewById(R.id.etLoginId);
		etNi = (EditText) findViewById(R.id.etNichen);
		etPwd = (EditText) findViewById(R.id.etLoginPwd);
		etRePwd = (EditText) findViewById(R.id.etRePwd);
		// Edit mode without a valid user sends the user to the login screen and finishes this one
		// instead.
		if (op != null && "edit".equals(op)) {
			if (uu != null) {
				etId.setText(uu.loginId);
				etId.setEnabled(false);
				llold.setVisibility(View.VISIBLE);
				etNi.setText(uu.nichen);
			} else {
				Intent intent = new Intent(UserRegActivity.this, UserLoginActivity.class);
				startActivity(intent);
				finish();
			}
		}

		// Only in registration mode does losing focus check whether the trimmed id is already
		// taken; type "1" marks an id check, "2" a nickname check.
		etId.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (op == null || !"edit".equals(op)) {
						new Thread(new ValidThread("1", etId.getText().toString()
								.trim())).start();
					}

				}

			}
		});

		etNi.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (op == null || !"edit".equals(op)) {
						new Thread(new ValidThread("2", etNi.getText()
								.toString().trim())).start();
					}
				}

			}
		});

		btnReg = (Button) findViewById(R.id.btnReg);
		// The label and click handler are chosen once here, so op must not change after onCreate.
		if (op != null && "edit".equals(op)) {
			btnReg.setText("修改");
			btnReg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isValidate()) {
						String old = etold.getText().toString().trim();
						// Reloads the stored user so fields the form does not cover are kept, then
						// overwrites id, nickname and password with the values isValidate just
						// stored; old is always set here, even to "", which selects the
						// old-password path in RegThread.
						MyUser user = dao.isValidate(UserRegActivity.this);
						if (user != null) {
							user.old = old;
							user.loginId = id;
							user.nichen = ni;
							user.loginPwd = pwd;
							// The imei field holds a hash of id, nickname and password joined with
							// no separator, e.g. "amy" + "A" + "secret1" hashes "amyAsecret1".
							user.imei = DesUtil.MD5(id + ni + pwd);
							pd.setMessage(getResources().getString(
									R.string.submiting));
							pd.show();
							new Thread(new RegThread(user)).start();
						}

					}
				}
			});
		} else {
			btnReg.setText("注册");
			btnReg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isValidate()) {
						// A fresh MyUser whose old field is never set, so RegThread takes the
						// plain add path.
						MyUser user = new MyUser();
						user.loginId = id;
						user.nichen = ni;
						user.loginPwd = pwd;
						user.imei = DesUtil.MD5(id + ni + pwd);
						pd.setMessage(getResources().getString(
								R.string.submiting));
						pd.show();
						new Thread(new RegThread(user)).start();
					}
				}
			});
		}
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserRegActivity.this,
						UserLoginActivity.class);
				// finish runs before startActivity; the login screen still opens because the
				// intent is already built.
				finish();
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads and trims all four fields into the shared members, then checks them in order: id,
	 * nickname, password, length, repeat. Only the first failure is reported, as a red hint on
	 * that field, which also gets focus. It returns true only when every check passes.
	 */
	private boolean isValidate() {
		boolean flag = false;
		id = etId.getText().toString().trim();
		ni = etNi.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		repwd = etRePwd.getText().toString().trim();
		if (!"".equals(id)) {
			if (!"".equals(ni)) {
				if (!"".equals(pwd)) {
					// The length is counted after trimming: "12345" is rejected, "123456" passes.
					if (pwd.length() >= 6) {
						if (repwd.equals(pwd)) {
							flag = true;
						} else {
							// Only the repeat field is cleared on a mismatch; the password itself
							// is kept.
							etRePwd.setText("");
							etRePwd.setHint("两次输入密码不一致");
							etRePwd.setHintTextColor(Color.RED);
							etRePwd.setFocusable(true);
							etRePwd.setFocusableInTouchMode(true);
							etRePwd.requestFocus();
						}
					} else {
						etPwd.setText("");
						etPwd.setHint("密码不能少于6位");
						etPwd.setHintTextColor(Color.RED);
						etPwd.setFocusable(true);
						etPwd.setFocusableInTouchMode(true);
						etPwd.requestFocus();
					}

				} else {
					etPwd.setHint("密码不能为空");
					etPwd.setHintTextColor(Color.RED);
					etPwd.setFocusable(true);
					etPwd.setFocusableInTouchMode(true);
					etPwd.requestFocus();
				}

			} else {
				etNi.setHint("昵称不能为空");
				etNi.setHintTextColor(Color.RED);
				etNi.setFocusable(true);
				etNi.setFocusableInTouchMode(true);
				etNi.requestFocus();

			}
		} else {
			etId.setHint("账号不能为空");
			etId.setHintTextColor(Color.RED);
			etId.setFocusable(true);
			etId.setFocusableInTouchMode(true);
			etId.requestFocus();
		}
		return flag;

	}

	/**
	 * Runs off the main thread and reports back only through handler messages.
	 */
	private class RegThread implements Runnable {
		MyUser user;

		public RegThread(MyUser user) {
			this.user = user;

		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// In edit mode the update goes through only when dao.isOld returns 1 for the login id
			// and typed old password; any other value gives OLD_FINISH and nothing is written.
			if (user.old != null) {
				if (dao.isOld(user.loginId, user.old) == 1) {
					msg.what = REG_FINISH;
					// Both modes save through dao.addUser; arg1 is 1 on success and 2 on failure.
					if (dao.addUser(user)) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 2;
					}
					handler.sendMessage(msg);
				} else {
					msg.what = OLD_FINISH;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}
			} else {
				msg.what = REG_FINISH;
				if (dao.addUser(user)) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;
				}
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The background uniqueness check for one field value; type "1" is the login id and "2" the
	 * nickname.
	 */
	private class ValidThread implements Runnable {
		private String type;
		private String value;

		public ValidThread(String type, String value) {
			this.type = type;
			this.value = value;
		}

		@Override
		public void run() {
			// A result above zero means the value is taken; it travels in arg2 and the field type
			// in arg1.
			int result = dao.isExists(type, value);
			Message msg = new Message();
			msg.what = VALID_FINISH;
			if ("1".equals(type)) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 2;
			}
			msg.arg2 = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the no-argument constructor during construction, so it is bound to the main
	 * thread's looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message, even a uniqueness result, closes the submit dialog.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case REG_FINISH:
				if (msg.arg1 == 1) {
					if (op != null && "edit".equals(op)) {
						CommonUtil.showToask(UserRegActivity.this, "修改成功");
						// PURL "C" or "V" means an ask-question screen sent the user here, e.g.
						// VideoBuffer sets "V" and TYPE before opening AddQuestionActivity. After
						// a successful edit that screen is reopened with the saved TYPE, and both
						// globals are reset so the redirect happens only once.
						if (Constant.PURL != null && (Constant.PURL.equals("C")
								|| Constant.PURL.equals("V"))) {
							Intent intent = new Intent(UserRegActivity.this,
									AddQuestionActivity.class);
							intent.putExtra("operation", 0);
							int select = Constant.TYPE;
							intent.putExtra("type", select);
							startActivity(intent);
							Constant.PURL = null;
							Constant.TYPE = 0;
							finish();
						} else {
							finish();
						}
					} else {
						CommonUtil.showToask(UserRegActivity.this, "注册成功");
						finish();
					}

				} else if (msg.arg1 == 2) {
					// On failure the screen stays open so the user can retry.
					if (op != null && "edit".equals(op)) {
						CommonUtil.showToask(UserRegActivity.this, "修改失败");
					} else {
						CommonUtil.showToask(UserRegActivity.this, "注册失败");
					}
				}
				break;
			case VALID_FINISH:
				// When a value is taken, the matching field is cleared and shows a red hint; a
				// result of zero or less leaves the field unchanged.
				if (msg.arg2 > 0) {
					if (msg.arg1 == 1) {
						etId.setText("");
						etId.setHint("此账号已经存在,请另选账号");
						etId.setHintTextColor(Color.RED);
						etId.setFocusable(true);
						etId.setFocusableInTouchMode(true);
						etId.requestFocus();
					} else if (msg.arg1 == 2) {
						etNi.setText("");
						etNi.setHint("此昵称太抢手了,请另选昵称");
						etNi.setHintTextColor(Color.RED);
						etNi.setFocusable(true);
						etNi.setFocusableInTouchMode(true);
						etNi.requestFocus();
					}
				}
				if (validDialog.isShowing()) {
					validDialog.dismiss();
				}
				break;
			// Only arg1 0 is ever sent with this code, from RegThread's wrong-old-password branch.
			case OLD_FINISH:
				if (msg.arg1 == 0) {
					CommonUtil.showToask(UserRegActivity.this, "对不起，你输入的旧密码不正确!");
				}
				break;
			}
		}
	};
}
