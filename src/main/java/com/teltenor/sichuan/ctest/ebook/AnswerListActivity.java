/*
 * Shows a list of answers in one of three modes chosen by the "operation" extra: 0 lists the
 * replies to one question, with that question shown above and a button to add a reply; 1 lists the
 * current user's own answers; any other value lists the user's saved answers. refresh starts a
 * LoadQuestion task that sets the page limit in max and fetches one page; the first result
 * replaces the list, and later pages requested by the scroll listener are appended to it. Row
 * buttons post messages to the handler, which toggles a saved mark or sends an agree through the
 * DAOs and then redraws the list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.AnswerQuestion;
import com.teltenor.sichuan.ctest.model.AnswerQuestionDao;
import com.teltenor.sichuan.ctest.model.AppPagerInfo;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.Question;
import com.teltenor.sichuan.ctest.model.SaveAnswer;
import com.teltenor.sichuan.ctest.model.SaveAnswerDao;
import com.teltenor.sichuan.ctest.model.SendLift;
import com.teltenor.sichuan.ctest.model.SendLiftDao;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;

import java.util.List;

/**
 * 回复问题列表
 */
public class AnswerListActivity extends Activity {
	private LinearLayout llQuestion;
	private LinearLayout llReply;
	private TextView tvQuestionList;
	private TextView tvQuestion;
	private TextView tvWelcome;
	private Button btnGetSofa;
	private Intent intent;
	private Question qs;
	private int position;
	private LayoutInflater inflater;
	private AnswerQuestionDao dao;
	private SaveAnswerDao sdao;
	private SendLiftDao ldao;
	private List<AnswerQuestion> all;
	private CustomProgressDialog dialog;
	private ListView lvAnswer;
	private Sysinit init;

	private TextView tvInfo;
	private TextView tvUser;
	private TextView tvTime;
	private TextView tvReply;
	private QuestionAdapter adapter;
	/**
	 * Page number passed to the loader as a string; it starts at 1 and only the scroll listener
	 * raises it, and only while it is below max.
	 */
	private int current = 1;
	private int count = 0;
	/**
	 * Index just past the last visible row, set in onScroll; when it equals count, the last loaded
	 * row is on screen.
	 */
	private int lastItem;
	private int operation = 0;
	private String param = null;
	private AppPagerInfo info;
	/**
	 * Limit for current, set on each load by the AppPagerInfo method that matches the mode.
	 */
	private int max = 0;
	private final static int SAVE_QUESTION = 0x66;
	private final static int AGREE_QUESTION = 0x67;
	private MyUserDao udao;
	private MyUser user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_list);
		if (Build.VERSION.SDK_INT > 9) {
			// permitAll lifts every thread-policy check for the main thread, so the DAO calls the
			// handler makes on that thread are not stopped by StrictMode.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		udao = new MyUserDao(this);
		user = udao.isValidate(this);
		llQuestion = (LinearLayout) findViewById(R.id.llQuestion);
		llReply = (LinearLayout) findViewById(R.id.llReply);
		tvQuestionList = (TextView) findViewById(R.id.tvQuestionList);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		tvWelcome = (TextView) findViewById(R.id.tvWelcome);
		init = SysInitDao.getInit();
		// With no Sysinit available, the first entry of Constant.WELCOME is shown instead.
		if (init != null) {
			tvWelcome.setText(init.qsbottom);
		} else {
			tvWelcome.setText(Constant.WELCOME[0]);
		}
		btnGetSofa = (Button) findViewById(R.id.btnGetSofa);
		intent = getIntent();
		inflater = getLayoutInflater();
		dao = new AnswerQuestionDao(this);
		sdao = new SaveAnswerDao(this);
		ldao = new SendLiftDao(this);
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setMessage(getResources().getString(R.string.load_answer));
		lvAnswer = (ListView) findViewById(R.id.lvAnswer);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvUser = (TextView) findViewById(R.id.tvUser);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvReply = (TextView) findViewById(R.id.tvReply);
		operation = intent.getIntExtra("operation", 0);
		qs = intent.getParcelableExtra("question");
		position = intent.getIntExtra("position", 0);
		info = AppPagerInfo.getInstance();
		// In mode 0 the "question" extra must be present, since its fields are read at once.
		if (operation == 0) {// 显示数据+回复数据
			llQuestion.setVisibility(View.VISIBLE);
			llReply.setVisibility(View.VISIBLE);
			tvQuestionList.setText("回复列表");
			tvQuestion.setText(qs.title);
			tvInfo.setText(qs.info);
			tvUser.setText(qs.uid);
			tvTime.setText(qs.stime);
			btnGetSofa.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens AddQuestionActivity with operation 2, passing this question's id as
					// "sid" and the position received by this screen.
					Intent intentQ = new Intent(AnswerListActivity.this, AddQuestionActivity.class);
					intentQ.putExtra("operation", 2);
					intentQ.putExtra("sid", qs.id);
					intentQ.putExtra("position", position);
					startActivity(intentQ);
				}
			});
		} else {// 显示数据
			llQuestion.setVisibility(View.GONE);
			llReply.setVisibility(View.GONE);
			if (1 == operation) {// 我的回答
				user = udao.isValidate(this);
				if (user != null) {
					tvQuestionList.setText("我的回答");
				}
			} else if (2 == operation) {// 收藏
				user = udao.isValidate(this);
				if (user != null) {
					tvQuestionList.setText("我的收藏");
				}
			}
		}
		param = intent.getStringExtra("param");
		// The first load uses op 0, so its result replaces the list and installs the adapter and
		// scroll listener.
		refresh(0, String.valueOf(operation), param);
	}

	/**
	 * op tells onPostExecute whether to replace (0) or append (1). Modes "0" and "1" pass (mode,
	 * page, param, loginId) and any other mode passes (mode, page, loginId), which sets the
	 * indexes doInBackground reads. With no logged-in user nothing is loaded and the dialog stays
	 * hidden.
	 */
	private void refresh(int op, String operation, String param) {
		user = udao.isValidate(this);
		if (user != null) {
			dialog.show();
			if ("0".equals(operation)) {// 通过qid某一问题下的回复
				new LoadQuestion(op).execute(operation, String.valueOf(current), param, user.loginId);
			} else if ("1".equals(operation)) {// 通过用户ID查询该 用户下的回复
				new LoadQuestion(op).execute(operation, String.valueOf(current), param, user.loginId);
			} else {// 通过用户ID查询收藏
				new LoadQuestion(op).execute(operation, String.valueOf(current), user.loginId);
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

	private class LoadQuestion extends AsyncTask<String, Integer, List<AnswerQuestion>> {

		private int op = 0;

		public LoadQuestion(int op) {
			this.op = op;
		}

		@Override
		protected List<AnswerQuestion> doInBackground(String... params) {
			List<AnswerQuestion> all = null;
			if ("1".equals(params[0])) {// 通过用户ID查询该用户下的回复
				// Here the limit is looked up by loginId (params[3]), while the page is fetched
				// with param (params[2]).
				max = info.getAnswerByUidMax(params[3]);
				all = dao.getAnswersByPageUid(params[1], params[2]);
			} else if ("0".equals(params[0])) {// 通过qid某一问题下的回复
				// params[2] is the question id. If it is not numeric, the exception is swallowed
				// and max keeps its previous value (0 on the first load).
				try {
					max = info.getAnswerByAidMax(Integer.parseInt(params[2]));
				} catch (Exception e) {
				}
				all = dao.getAnswersByPageAid(params[1], params[2], params[3]);
			} else {// 收藏记录
				// In this mode params[2] is the loginId, used both for the limit and for the
				// saved-answer page.
				max = info.getAnswerIfSaveMax(params[2]);
				all = sdao.getSavesByPageUid(params[1], params[2]);
			}
			return all;
		}

		@Override
		protected void onPostExecute(List<AnswerQuestion> result) {
			if (result != null) {
				// A first load builds a new adapter over the same list object held in the
				// activity's all field, so later edits to all show after notifyDataSetChanged.
				if (op == 0) {
					tvReply.setText(getResources().getString(R.string.question_reply_lst));
					all = result;
					count = all.size();
					adapter = new QuestionAdapter(all);
					lvAnswer.setAdapter(adapter);
					lvAnswer.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Example: with count 10, first visible 6 and 4 visible rows, lastItem
							// is 10; once scrolling stops on the final row and current is 1 with
							// max 3, page 2 is requested with op 1.
							if ((lastItem == count) && SCROLL_STATE_IDLE == scrollState) {// 表示最新加载了数据而且
																							// 又滑动到最后一个数据
								if ((view.getLastVisiblePosition() == view.getCount() - 1)) {// 当滑动在最末行时，继续滚动
									if (current < max) {
										current++;
										refresh(1, String.valueOf(operation), param);
									}
								}
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							lastItem = firstVisibleItem + visibleItemCount;
						}
					});

				} else if (op == 1) {
					// op 1 is only requested from the scroll listener that a successful op 0 load
					// installs, so all and adapter are already set here.
					all.addAll(result);
					count = all.size();
					adapter.notifyDataSetChanged();
				}
			} else {
				// A null result keeps any rows already listed and only changes the header text.
				tvReply.setText(getResources().getString(R.string.question_reply_no));
			}
			// The dialog is closed whether or not data came back.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	/**
	 * Keeps the list reference it is given, so additions, removals and field changes made through
	 * the activity's all are what it displays.
	 */
	private class QuestionAdapter extends BaseAdapter {
		List<AnswerQuestion> all;

		public QuestionAdapter(List<AnswerQuestion> all) {
			this.all = all;
		}

		@Override
		public int getCount() {
			return all != null ? all.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row once and caches its views in a ViewHolder kept as the tag; recycled
			// rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(R.layout.answer_list_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				holder.tvUser = (TextView) convertView.findViewById(R.id.tvUser);
				holder.tvStime = (TextView) convertView.findViewById(R.id.tvStime);
				holder.btnSave = (Button) convertView.findViewById(R.id.btnSave);
				holder.btnAgree = (Button) convertView.findViewById(R.id.btnAgree);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AnswerQuestion question = all.get(position);
			if (question != null) {
				holder.tvUser.setText(question.uid);
				holder.tvStime.setText(question.stime);
				holder.tvTitle.setText(question.title);
				holder.tvInfo.setText(question.info);
				// The button text follows the row's isSave flag, which the handler flips on each
				// save click.
				if (question.isSave == 1) {
					holder.btnSave.setText(getResources().getString(R.string.answer_save));
				} else {
					holder.btnSave.setText(getResources().getString(R.string.answer_no_save));
				}
				holder.btnSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// arg1 carries the answer id, arg2 the row index used to update all, and
						// obj the answer author's uid.
						Message msg = handler.obtainMessage();
						msg.what = SAVE_QUESTION;
						msg.arg1 = question.id;
						msg.arg2 = position;
						msg.obj = question.uid;
						handler.sendMessage(msg);
					}
				});
				holder.btnAgree.setText(getResources().getString(R.string.question_agree) + "(" + question.agree + ")");
				holder.btnAgree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = handler.obtainMessage();
						msg.what = AGREE_QUESTION;
						msg.arg1 = question.id;
						msg.arg2 = position;
						msg.obj = question.uid;
						handler.sendMessage(msg);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView tvTitle;
			public TextView tvInfo;
			public TextView tvUser;
			public TextView tvStime;
			public Button btnSave;
			public Button btnAgree;
		}
	}

	/**
	 * Runs on the main thread; both cases check for a logged-in user again before doing anything.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SaveAnswer save;
			int index = msg.arg2;
			boolean b;
			switch (msg.what) {
			case SAVE_QUESTION:
				user = udao.isValidate(AnswerListActivity.this);
				if (user != null) {
					save = new SaveAnswer();
					save.uid = user.loginId;
					save.aid = msg.arg1;
					save.ouid = (String) msg.obj;
					// Flips the flag: isSave 1 gives 0 and 0 gives 1. The row is changed before
					// the DAO call, so the new text shows on the next redraw.
					int isdel = Math.abs(all.get(index).isSave - 1);
					save.isdel = isdel;
					all.get(index).isSave = isdel;
					b = sdao.addSaveAnswer(save);
					if (b) {
						// In saved-answer mode, a row whose flag becomes 0 is removed from the
						// list.
						if (isdel == 0 && 2 == operation) {
							all.remove(index);
						}
						adapter.notifyDataSetChanged();
					} else {
						CommonUtil.showToask(AnswerListActivity.this,
								getResources().getString(R.string.save_answer_error));
					}
				}
				break;
			case AGREE_QUESTION:
				user = udao.isValidate(AnswerListActivity.this);
				if (user != null) {
					String u = (String) msg.obj;
					// Agreeing with an answer whose author is the current user is refused with a
					// toast.
					if (!u.equals(user.loginId)) {
						SendLift lift = new SendLift();
						lift.uid = user.loginId;
						lift.tid = 2;
						lift.sid = msg.arg1;
						lift.liftid = 2;
						lift.ouid = u;
						lift.info = "";
						int row = ldao.addSendLift(lift);
						// The DAO result picks the message: 1 raises the row's agree count and
						// confirms, 3 shows a separate message, and any other value reports
						// failure.
						if (row == 1) {
							all.get(index).agree++;
							adapter.notifyDataSetChanged();
							CommonUtil.showToask(
									AnswerListActivity.this,
									AnswerListActivity.this.getResources().getString(R.string.send_lift_success));
						} else if (row == 3) {
							CommonUtil.showToask(
									AnswerListActivity.this,
									AnswerListActivity.this.getResources().getString(R.string.send_lift_three));
						} else {
							CommonUtil.showToask(
									AnswerListActivity.this,
									AnswerListActivity.this.getResources().getString(R.string.send_lift_bad));
						}
					} else {
						CommonUtil.showToask(AnswerListActivity.this, "不能对自己点赞哟");
					}
				}
				break;
			}
		}
	};
}
