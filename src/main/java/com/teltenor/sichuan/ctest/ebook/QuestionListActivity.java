/*
 * Shows a paged, filterable list of questions from QuestionDao, with a type spinner, a keyword box
 * and answer, reply and like buttons on each row. Page loads run in LoadQuestion, which replaces
 * the list for page 1 and appends for later pages. Scrolling to the end of the list asks for the
 * next page until the page counter reaches max. Keyword edits and spinner picks post
 * SEARCH_QUESTION to the handler, which resets to page 1 and runs SearchTask to refill the same
 * list in place. The fields all, current, index, search and max are shared by the tasks, the
 * scroll listener and the handler, and row buttons reach the handler through Message codes.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.AppPagerInfo;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.Question;
import com.teltenor.sichuan.ctest.model.QuestionDao;
import com.teltenor.sichuan.ctest.model.QuestionType;
import com.teltenor.sichuan.ctest.model.QuestionTypeDao;
import com.teltenor.sichuan.ctest.model.SendLift;
import com.teltenor.sichuan.ctest.model.SendLiftDao;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表Activity
 */
public class QuestionListActivity extends Activity {
	
	private ListView lvQuestion;
	private LayoutInflater inflater;
	/**
	 * Questions currently shown. A page-1 LoadQuestion replaces this list and later pages append
	 * to it; SearchTask clears and refills it. The adapter reads this same instance until a page-1
	 * load creates a new one.
	 */
	private List<Question> all;
	/**
	 * Page number last requested, starting at 1. It grows by one per scroll-triggered load and is
	 * reset to 1 on resume, on a page-1 load and on every search.
	 */
	private int current = 1;
	/**
	 * Number of questions loaded; it is compared with lastItem to tell when the end of the list is
	 * visible.
	 */
	private int count = 0;
	/**
	 * First visible position plus the visible count, updated on every scroll; for example, first
	 * 12 with 8 visible gives 20.
	 */
	private int lastItem;
	/**
	 * Spinner position: 0 is the inserted "全部" entry and means no type filter, and any other value
	 * is sent as its decimal string.
	 */
	private int index = 0;
	/**
	 * Upper bound for the page counter, refreshed from AppPagerInfo by each load and each search.
	 */
	private int max = 0;
	
	private QuestionDao dao;
	private SendLiftDao ldao;
	private  Intent intent;
	private QuestionAdapter adapter;
	/**
	 * Message codes routed through the handler: open the answer screen, open replies, like, rerun
	 * the search.
	 */
	private static final int ANSWER_QUESTION = 101;
	private static final int COMMENT_QUESTION = 102;
	private static final int AGREE_QUESTION = 103;
	private static final int SEARCH_QUESTION = 104;
	
	private String uid;
	/**
	 * Login id of the validated user, or null when there is none; the like handler compares it
	 * with the question's author.
	 */
	private String user = null;
	/**
	 * Title mode from the intent, default 1: 1 sets the hot-questions title, 2 the own-questions
	 * title, and other values keep the layout's text.
	 */
	private int op;
	
	private TextView tvWelcome;
	private EditText etKeyword;
	
	private Spinner spTypes;
	private TextView tvQuestionList;
	
	/**
	 * List position from the intent, restored with setSelection after each page-1 load.
	 */
	private int position;
	private CustomProgressDialog dialog;
	private MyUserDao udao;
	private MyUser muser;
	
	private Sysinit init;
	private AppPagerInfo pager;
	
   @Override
   protected void onPause(){
	   super.onPause();
   }

   @Override
   protected void onResume(){
	   super.onResume();
	   // 回到本界面时从第一页重新加载，不再追加当前页
	   current = 1;
	   // refresh(1) takes the replacing branch, so the list and adapter are rebuilt and the dialog
	   // stays up until the task ends.
	   refresh(current);
   }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest_list);
		// Permits disk and network access on the main thread, where the handler calls DAO methods
		// such as addSendLift directly; this is applied only above API level 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {  
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().  
	                 permitAll().build();  
	         StrictMode.setThreadPolicy(policy);  
	     }  
		
		ExitApplication.getInstance().addActivity(this);
		inflater = getLayoutInflater();
		dao = new QuestionDao(QuestionListActivity.this);
		ldao = new SendLiftDao(QuestionListActivity.this);
		dialog = CustomProgressDialog.createDialog(QuestionListActivity.this);
		udao = new MyUserDao(QuestionListActivity.this);
		dialog.setMessage(getResources().getString(R.string.load_question));
		all = new ArrayList<Question>();
		
		spTypes = (Spinner)findViewById(R.id.spTypes);
		// A made-up "全部" entry is put first, so spinner position 0 means all types and the loaded
		// types start at position 1.
		List<QuestionType> qts = QuestionTypeDao.getAllTypes(QuestionListActivity.this);
		QuestionType q = new QuestionType();
		q.tvType = "全部";
		qts.add(0, q);
		TypeAdapter adapter = new TypeAdapter(QuestionListActivity.this, qts);
		spTypes.setAdapter(adapter);
		
		spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				index = arg2;
				Message msg = handler.obtainMessage();
				msg.what = SEARCH_QUESTION;
				handler.sendMessage(msg);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
		
		lvQuestion = (ListView)findViewById(R.id.lvQuestion);
		tvQuestionList = (TextView)findViewById(R.id.tvQuestionList);
		
		tvWelcome = (TextView)findViewById(R.id.tvWelcome);
		
		// Falls back to the first built-in welcome text when SysInitDao gives no settings.
		init = SysInitDao.getInit();
		if (init != null) {
			tvWelcome.setText(init.qsbottom);
		} else {
			tvWelcome.setText(Constant.WELCOME[0]);
		}
		
		pager = AppPagerInfo.getInstance();
		
		// A null result leaves user null, so the self-like check never matches.
		muser = udao.isValidate(QuestionListActivity.this);
		if (muser != null) {
			user = muser.loginId;
		}
		
		intent = getIntent();
		// uid is passed to every page query and every max query.
		uid = intent.getStringExtra("uid");
		position = intent.getIntExtra("position", 0);
		op = intent.getIntExtra("op", 1);
		
		etKeyword = (EditText)findViewById(R.id.etKeyword);
		etKeyword.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				Message msg = handler.obtainMessage();
				msg.what = SEARCH_QUESTION;
				// search is set before the message is handled, so the task reads the latest text.
				// Every edit, including each typed character, starts a new page-1 search.
				search = s.toString();
				handler.sendMessage(msg);
			}
			
		});
		
		if (op == 1) {
			tvQuestionList.setText("热门问题");
		} else if (op == 2) {
			tvQuestionList.setText("我的问题");
		}
	}
	
	/**
	 * operation is the page number to load: 1 makes LoadQuestion replace the list, and anything
	 * else appends. Both branches send the same arguments: page, keyword, a fixed "1" and uid. For
	 * example, current 3 gives new LoadQuestion(3), which appends page 3.
	 */
	private void refresh(int operation) {
		dialog.show();
		if (operation != 1) {
			new LoadQuestion(operation).execute(new String[]{current + "", search, "1", uid});
		} else {
			new LoadQuestion(1).execute(new String[]{current + "", search, "1", uid});
		}
	}
	
	/**
	 * Background page loader; num decides, on the UI thread, whether the result replaces the list
	 * or extends it.
	 */
	private class LoadQuestion extends AsyncTask<String, Integer, List<Question>> {
		
		private int num;
		
		public LoadQuestion(int num) {
			this.num = num;
		}

		@Override
		protected List<Question> doInBackground(String... params) {
			List<Question> all = null;
		    // Fetches max and the page with the same filter, passing null for the type when index
		    // is 0 and the position string otherwise. index and search are read off the UI thread.
		    if (index == 0) {
		    	max = pager.getQuestionMax(uid, search, null);
		    	all = dao.getQuestionsByPage(params[0], params[1], params[2], params[3], null);
		    } else {
		    	max = pager.getQuestionMax(uid, search, index + "");
		    	all = dao.getQuestionsByPage(params[0], params[1], params[2], params[3], index + "");
		    }
			
			return all;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			// A null result changes nothing, but the dialog is still dismissed.
			if (result != null) {
				if (num == 1) {
					// Replacing the list needs a new adapter, because the old adapter keeps the
					// previous list instance.
					all = result;
					count = all.size();
                   adapter = new QuestionAdapter(all);
				   lvQuestion.setAdapter(adapter);
				   
				   lvQuestion.setSelection(position);
				   
				   current = 1;
				   // load the next page once the list is scrolled to its end
				   lvQuestion.setOnScrollListener(new AbsListView.OnScrollListener(){
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Loads only when scrolling is idle, the loaded count is reached and
							// the last row is visible. For example, count 20 matches first visible
							// 12 plus 8 visible. The check current < max stops paging at max.
							if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								if (view.getLastVisiblePosition() == view.getCount() - 1) {
								  if (current < max) {
								     current++;
								     refresh(current);
								  }
								}
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                             lastItem = firstVisibleItem + visibleItemCount;
						}
					});
				} else {
					// Later pages append to the list the adapter already holds, so only a change
					// notice is needed.
					all.addAll(result);
					count = all.size();
					adapter.notifyDataSetChanged();
				}
			}
			
			if (dialog.isShowing()) {
		    	dialog.dismiss();
		    }
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	private class QuestionAdapter extends BaseAdapter{
		List<Question> all;
		
		public QuestionAdapter(List<Question> all) {
			this.all = all;	
		}

		@Override
		public int getCount() {
			// Reports 0 rows when the list is null.
			return all != null ? all.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder. Listeners are set again on each bind so they
			// capture the question and position now shown.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout)inflater.inflate(R.layout.question_item, null);
				holder.tvUser = (TextView)convertView.findViewById(R.id.tvUser);
				holder.tvStime = (TextView)convertView.findViewById(R.id.tvStime);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.tvInfo = (TextView)convertView.findViewById(R.id.tvInfo);
				holder.btnAnswer = (Button)convertView.findViewById(R.id.btnAnswer);
				holder.btnComment = (Button)convertView.findViewById(R.id.btnComment);
				holder.btnAgree = (Button)convertView.findViewById(R.id.btnAgree);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Question question = all.get(position);
			if (question != null) {
				holder.tvUser.setText(question.uid);
				holder.tvStime.setText(question.stime);
				holder.tvTitle.setText(question.title);
				holder.tvInfo.setText(question.info);
				holder.btnAnswer.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Message msg = handler.obtainMessage();
						msg.what = ANSWER_QUESTION;
						msg.arg1 = question.id;
						msg.arg2 = position;
						handler.sendMessage(msg);
					}
				});
				
				// Labels show counts, anum for replies and liftNum for likes, so a count of 5
				// appears as the label text followed by "(5)".
				holder.btnComment.setText(getResources().getString(R.string.question_reply) + "(" + question.anum + ")");
				holder.btnComment.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Message msg = handler.obtainMessage();
						msg.what = COMMENT_QUESTION;
						msg.arg1 = question.id;
						msg.arg2 = position;
						msg.obj = question;
						handler.sendMessage(msg);
					}
				});
				
				holder.btnAgree.setText(getResources().getString(R.string.question_agree) + "(" + question.liftNum + ")");
				holder.btnAgree.setOnClickListener(new View.OnClickListener(){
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
			public TextView tvUser;
			public TextView tvStime;
			public TextView tvTitle;
			public TextView tvInfo;
			public Button btnAnswer;
			public Button btnComment;
			public Button btnAgree;
		}
	}
	
	/**
	 * Runs on the main thread and turns row and search messages into screen starts, a like request
	 * or a new search.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch(msg.what) {
			case ANSWER_QUESTION:
				int position = msg.arg2;
				intent = new Intent(QuestionListActivity.this, AddQuestionActivity.class);
				// AddQuestionActivity gets mode 1, the row position and the question id as sid.
				intent.putExtra("operation", 1);
				intent.putExtra("position", position);
				intent.putExtra("sid", msg.arg1);
				startActivity(intent);
				break;
			case COMMENT_QUESTION:
				position = msg.arg2;
				intent = new Intent(QuestionListActivity.this, AnswerListActivity.class);
				// AnswerListActivity gets mode 0, the id as a string in param, the question itself
				// as a Parcelable and the row position.
				Bundle mBundle = new Bundle();
				mBundle.putInt("operation", 0);
				Question question = (Question)msg.obj;
				mBundle.putString("param", msg.arg1 + "");
				mBundle.putParcelable("question", question);
				mBundle.putInt("position", position);
				intent.putExtras(mBundle);
				startActivity(intent);
				break;
				
			case AGREE_QUESTION:
				String target_uid = (String)msg.obj;
				// obj holds the question author's uid. Liking one's own question shows a toast and
				// stops here.
				if (target_uid.equals(user)) {
					CommonUtil.showToask(QuestionListActivity.this, "不能对自己点赞哟");
					return;
				}
				
				position = msg.arg2;
				// A like is sent only for a validated user; without one nothing happens.
				muser = udao.isValidate(QuestionListActivity.this);
				if (muser != null) {
					SendLift lift = new SendLift();
					lift.uid = muser.loginId;
					lift.tid = 1;
					lift.sid = msg.arg1;
					lift.liftid = 1;
					lift.ouid = (String)msg.obj;
					lift.info = "";
					// A result of 1 counts as success and bumps the local like count, so the label
					// updates without a reload. A result of 3 shows its own message, and anything
					// else shows the failure message.
					int row = ldao.addSendLift(lift);
					if (row == 1) {
						all.get(position).liftNum++;
						adapter.notifyDataSetChanged();
						CommonUtil.showToask(QuestionListActivity.this, getResources().getString(R.string.send_lift_success));
					} else if (row == 3) {
						CommonUtil.showToask(QuestionListActivity.this, getResources().getString(R.string.send_lift_three));
					} else {
						CommonUtil.showToask(QuestionListActivity.this, getResources().getString(R.string.send_lift_bad));
					}
				}
				break;
				
			case SEARCH_QUESTION:
				// Searches run only for a validated user and always start from page 1.
				muser = udao.isValidate(QuestionListActivity.this);
				if (muser != null) {
					current = 1;
					new SearchTask().execute();
				}
				break;
			}
		}
	};
	
    private String search = "";
	/**
	 * Reruns the page-1 query with the current search and index, then refills all in place.
	 */
	private class SearchTask extends AsyncTask<String, String, List<Question>> {
		@Override
		protected List<Question> doInBackground(String... params) {
			List<Question> questions = null;
			
			if (index == 0) {
				max = pager.getQuestionMax(uid, search, null);
				questions = dao.getQuestionsByPage(current + "", search, "1", uid, null);
			} else {
				max = pager.getQuestionMax(uid, search, index + "");
				questions = dao.getQuestionsByPage(current + "", search, "1", uid, index + "");
			}
			
			return questions;
		}
		
		@Override
		protected void onPostExecute(List<Question> result) {
			 // The list is emptied even when the query fails, so a null result leaves an empty
			 // list.
			 current = 1;
			 if (all != null) {
				 all.clear();
			 }
			 
			 if (result != null) {
				 if (all != null) {
				    all.addAll(result);
				    count = all.size();
				 }
				 
				 // adapter is null until the first LoadQuestion result arrives; the list is still
				 // filled in that case.
				 if (adapter != null) {
				    adapter.notifyDataSetChanged();
				 }
			}
			 
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the dialog unless a load already showed it; both tasks dismiss it when they
			// finish.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
