/*
 * Lets a logged-in user either post a new question or post a reply to an existing one, chosen by
 * the "operation" extra of the starting intent. onCreate checks the login, reads the extras and
 * sets up the views for the chosen mode. The submit button checks the login again, validates the
 * trimmed title and body into ett and eti, and builds a Question or an AnswerQuestion. It then
 * hands that object to QuestionTask or AnswerTask. Each task saves the object through its DAO off
 * the main thread, then reports the result and closes the screen.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.AnswerQuestion;
import com.teltenor.sichuan.ctest.model.AnswerQuestionDao;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.Question;
import com.teltenor.sichuan.ctest.model.QuestionDao;
import com.teltenor.sichuan.ctest.model.QuestionTypeDao;

public class AddQuestionActivity extends Activity {
	private Button btnSubmit, btnCancel;
	private EditText etTitle, etInfo;
	private int index;
	private int sid;
	private int position;
	private Intent intent;
	private Spinner spTypes;
	private TextView tvQuestionList;
	private QuestionDao qdao;
	private AnswerQuestionDao adao;
	private MyUserDao dao;
	private MyUser user;
	private CustomProgressDialog pd;
	private int operation;
	private String ett, eti;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_question);
		// On API levels above 9, the StrictMode thread policy is replaced by one that permits
		// everything, so calls made on the main thread are not flagged.
		if(Build.VERSION.SDK_INT > 9) {  
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
			StrictMode.setThreadPolicy(policy);  
		}  
		ExitApplication.getInstance().addActivity(this);
		tvQuestionList=(TextView)findViewById(R.id.tvQuestionList);
		intent = getIntent();
        dao=new MyUserDao(AddQuestionActivity.this);
        pd=CustomProgressDialog.createDialog(AddQuestionActivity.this);
        pd.setMessage(getResources().getString(R.string.submiting));
        // With no valid user, a toast shows, the login screen opens and finish() is called, but
        // onCreate still runs to its end, so the views below are set up anyway.
        user=dao.isValidate(AddQuestionActivity.this);
        if(user==null){
        	CommonUtil.showToask(AddQuestionActivity.this, "该界面需要登录后访问");
        	Intent intent=new Intent(AddQuestionActivity.this,UserLoginActivity.class);
        	startActivity(intent);
        	finish();
        }
        // An operation of 0, which is also the default when the extra is absent, means asking; any
        // other value means replying.
        operation = intent.getIntExtra("operation", 0);
		spTypes = (Spinner) findViewById(R.id.spTypes);
		TypeAdapter adapter = new TypeAdapter(this,
				QuestionTypeDao.getAllTypes(this));
		qdao=new QuestionDao(AddQuestionActivity.this);
		adao=new AnswerQuestionDao(AddQuestionActivity.this);
		etTitle = (EditText) findViewById(R.id.etQuestionTitle);
		etInfo = (EditText) findViewById(R.id.etQuestionInfo);		
		if (operation == 0) {
			tvQuestionList.setText("马上提问");
			etInfo.setHint("请输入您遇到的问题");
			spTypes.setAdapter(adapter);
			// The spinner and its listener are used only in ask mode; the listener records the
			// zero-based selected position in index.
			spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					index = arg2;

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} else {
			tvQuestionList.setText("我来回复");
			// In reply mode, sid is the id the reply is attached to, and position is kept only to
			// be forwarded to QuestionListActivity after a successful reply.
			sid = intent.getIntExtra("sid", 0);
			position=intent.getIntExtra("position", 0);
			// 8 is View.GONE, so the hidden spinner also takes no layout space.
			spTypes.setVisibility(8);
			etInfo.setHint("请输入您的回复内容");
		}

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps send only one request. It is enabled again when the
				// login has ended, when the input is invalid or when the task finishes.
				btnSubmit.setEnabled(false);
				// The login is checked again on every tap, because it may have expired since
				// onCreate.
				user=dao.isValidate(AddQuestionActivity.this);
				if(user!=null){
				if (isValid()) {
					if (operation == 0) {
						// A nonzero "type" extra is one-based and overrides the spinner: type 3
						// selects position 2, and typeId becomes 3 again at the next step.
						int t = intent.getIntExtra("type", 0);
						if (t != 0) {
							spTypes.setSelection(t - 1);
							// the listener runs only later, so the index is set here too
							index = t - 1;
						}
						Question question = new Question();
						question.uid = user.loginId;
						question.kindId = 1;
						// Type ids are one-based, while spinner positions are zero-based.
						question.typeId = index + 1;
						question.title = ett;
						question.info = eti;
						new QuestionTask().execute(question);
					} else if (user != null) {
						AnswerQuestion answer = new AnswerQuestion();
						answer.uid = user.loginId;
						answer.aid = sid;
						answer.title = ett;
						answer.info = eti;
						new AnswerTask().execute(answer);
					}
				}else{
					btnSubmit.setEnabled(true);
				}
				}else{
					// 登录已失效：提示后可重新提交
					CommonUtil.showToask(AddQuestionActivity.this, "该界面需要登录后访问");
					btnSubmit.setEnabled(true);
				}

			}

		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Returns true only when both the trimmed title and the trimmed body are non-empty. The title
	 * is checked first, and the body is read only when the title passes, so a title of only spaces
	 * leaves eti unchanged. On failure, a toast shows and the empty field takes focus.
	 */
	private boolean isValid() {
		boolean isValid = false;
		ett = etTitle.getText().toString().trim();
		if ("".equals(ett)) {
			CommonUtil.showToask(this, "标题不能为空!");
			focusTitle();
		} else {
			eti = etInfo.getText().toString().trim();
			if ("".equals(eti)) {
				CommonUtil.showToask(this, "内容不能为空!");
				focusInfo();
			} else
				isValid = true;
		}
		return isValid;
	}
	/**
	 * Focus is cleared before it is requested, so the field takes focus even if it already had it;
	 * the cursor is then placed at the end of the text.
	 */
	private void focusTitle(){
		etTitle.setFocusable(true);
		etTitle.setFocusableInTouchMode(true);
		etTitle.clearFocus();
		etTitle.requestFocus();
		etTitle.setSelection(etTitle.length());
	}
    private void focusInfo(){
		etInfo.setFocusable(true);
		etInfo.setFocusableInTouchMode(true);
		etInfo.clearFocus();
		etInfo.requestFocus();
		etInfo.setSelection(etInfo.length());
	}
	/**
	 * Shows the progress dialog, saves the question with qdao.addQuestion in the background, then
	 * hides the dialog. Success and failure differ only in the toast, and both finish the
	 * activity.
	 */
	private class QuestionTask extends AsyncTask<Question, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!pd.isShowing()) {
				pd.show();
			}
		}

		@Override
		protected Boolean doInBackground(Question... params) {
			return qdao.addQuestion(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// The button is enabled again before finish(), matching the rule in the submit
			// listener.
			btnSubmit.setEnabled(true);
			if (result) {
				CommonUtil.showToask(AddQuestionActivity.this, getResources().getString(
						R.string.question_add_sucess));
				finish();
			} else {
				CommonUtil.showToask(AddQuestionActivity.this, getResources().getString(
						R.string.question_add_bad));
				finish();
			}
		}
	}
	/**
	 * Works the same way as QuestionTask but saves the reply through adao.addAnswerQuestion.
	 */
	private class AnswerTask extends AsyncTask<AnswerQuestion, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!pd.isShowing()) {
				pd.show();
			}
		}

		@Override
		protected Boolean doInBackground(AnswerQuestion... params) {
			return adao.addAnswerQuestion(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			btnSubmit.setEnabled(true);
			if(result){
				CommonUtil.showToask(AddQuestionActivity.this, getResources().getString(
				R.string.answer_add_sucess));
				finish();
				// On success, QuestionListActivity is opened even though finish() was already
				// called; finish only marks this activity to close.
				Intent intent=new Intent(AddQuestionActivity.this,QuestionListActivity.class);
				// Position 0 is treated as "not given", so the extra is left out and the list uses
				// its own default.
				if(position!=0){
					intent.putExtra("position", position);
				}
				startActivity(intent);
			}else{
				CommonUtil.showToask(AddQuestionActivity.this, getResources().getString(
				R.string.answer_add_bad));
				finish();
			}
		}
	}
}
