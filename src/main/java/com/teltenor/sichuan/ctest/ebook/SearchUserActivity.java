/*
 * Lists users from MyUserDao for the logged-in user, with a keyword filter and a follow toggle on
 * each row. onCreate loads page 1 unfiltered only when isValidate yields a user; without one,
 * neither the adapter nor the keyword watcher is set. Keyword edits and follow clicks post
 * messages to the handler. The handler runs the DAO calls on the main thread, updates the one list
 * the adapter holds and refreshes it with notifyDataSetChanged.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.model.AboutUser;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends Activity {
	
	private List<MyUser> all;
	private ListView lvUser;
	private LayoutInflater inflater;
	private MyUserDao mdao;
	private MyUser user;
	private UserAdapter adapter;
	private EditText etKeyword;
	/**
	 * Message codes: follow change finished, keyword search.
	 */
	private static final int ABOUT_FINISH = 101;
	private static final int SEARCH_FINISH = 102;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the screen and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_list);
		// Permits disk and network access on the main thread, where the handler makes its DAO
		// calls; this is applied only above API level 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {  
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().  
	                 permitAll().build();  
	         StrictMode.setThreadPolicy(policy);  
	     }  
		ExitApplication.getInstance().addActivity(this);
		inflater = getLayoutInflater();
		mdao = new MyUserDao(this);
		user = mdao.isValidate(SearchUserActivity.this);
		if (user != null) {
			// Page 1 with a null keyword, scoped to this login id.
			all = mdao.getMyUsersByPage(1, user.loginId, null);
			lvUser = (ListView)findViewById(R.id.lvUser);
			etKeyword = (EditText)findViewById(R.id.etKeyword);
			etKeyword.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					Message msg = handler.obtainMessage();
					msg.what = SEARCH_FINISH;
					// The text travels in obj, so each edit searches for the text as it was at
					// that moment.
					msg.obj = s.toString();
					handler.sendMessage(msg);
				}
				
			});
			
			// UserAdapter requires a non-null list, so a failed first load starts it empty and a
			// later search can fill it.
			if (all == null) {
			   all = new ArrayList<MyUser>();
			}
			adapter = new UserAdapter(all);
			lvUser.setAdapter(adapter);
		}
	}
	
	private class UserAdapter extends BaseAdapter{
		private List<MyUser> all;
		
		public UserAdapter(List<MyUser> all){
			this.all = all;
		}

		@Override
		public int getCount() {
			// There is no null check here; the list is non-null because onCreate substitutes an
			// empty one.
			return all.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout)inflater.inflate(R.layout.search_user_list_item, null);
				holder.tvName = (TextView)convertView.findViewById(R.id.tvUser);
				holder.btnAbout = (Button)convertView.findViewById(R.id.btnAbout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final MyUser muser = all.get(position);
			holder.tvName.setText(muser.loginId);
			// isAbout 1 shows the followed label; any other value shows the other label.
			holder.btnAbout.setText(muser.isAbout == 1 ? "已关注" : "不关注");
			holder.btnAbout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					user = mdao.isValidate(SearchUserActivity.this);
					if (user != null) {
						// The request carries the requested state: isAbout 0 gives chk "1", and 1
						// gives "0". The row itself changes only after the handler's result.
						AboutUser about = new AboutUser();
						about.uid = user.loginId;
						about.friend = muser.loginId;
						// toggle the follow state
						about.chk = (muser.isAbout + 1) % 2 + "";
						Message msg = handler.obtainMessage();
						msg.what = ABOUT_FINISH;
						msg.arg1 = position;
						msg.obj = about;
						handler.sendMessage(msg);
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			public TextView tvName;
			public Button btnAbout;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ABOUT_FINISH:
				AboutUser about = (AboutUser)msg.obj;
				// On success the local row takes the requested state, so chk "1" sets isAbout to
				// 1; on failure nothing changes.
				if (mdao.AddAbout(about.uid, about.chk, about.friend)) {
					int position = msg.arg1;
					if (all != null) {
				       all.get(position).isAbout = about.chk.equals("1") ? 1 : 0;
					}
					
					if (adapter != null) {
					   adapter.notifyDataSetChanged();
					}
				}
				break;
				
			case SEARCH_FINISH: 
				// Searches only for a validated user, always page 1 with the typed text.
				user = mdao.isValidate(SearchUserActivity.this);
				if (user != null) {
					String search = (String)msg.obj;
					// The list is refilled in place because the adapter holds this same instance. A
					// failed search leaves it empty.
					List<MyUser> found = mdao.getMyUsersByPage(1, user.loginId, search);
					all.clear();
					if (found != null) {
						all.addAll(found);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
