/*
 * Shows a side menu of user actions as a list whose rows come from the user_menu_array titles and
 * the icoes icons. Rows 3 to 5 also show per-user counts. When a user is stored, a background
 * Runnable reads the counts from UserMenuInfoDao and posts them to the Handler. The Handler builds
 * the UMenu list and binds or refreshes MenuAdapter. A row click goes through clearItems: share
 * opens a chooser, and every other entry first checks the network and the login, showing a dialog
 * if either fails, before starting the activity that matches the title. Call setWidth before any
 * dialog opens.
 */
package com.teltenor.sichuan.ctest.deview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.ebook.AddQuestionActivity;
import com.teltenor.sichuan.ctest.ebook.AnswerListActivity;
import com.teltenor.sichuan.ctest.ebook.QuestionListActivity;
import com.teltenor.sichuan.ctest.ebook.UserLoginActivity;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.UMenu;
import com.teltenor.sichuan.ctest.model.UserMenuInfo;
import com.teltenor.sichuan.ctest.model.UserMenuInfoDao;
import com.teltenor.sichuan.ctest.ebook.R;

import java.util.ArrayList;
import java.util.List;

public class UserMenu extends LinearLayout {

	/**
	 * Row containers collected by getView so that clearItems can reset every row's background.
	 * Each view is added only once.
	 */
	private List<LinearLayout> all;
	private List<String> ss;
	private MenuAdapter adapter;
	private LinearLayout llClose;
	private ListView lvMenus;
	/**
	 * The list the adapter wraps. LOAD_MENU replaces it, and REFRESH_MENU refills this same
	 * instance in place so that notifyDataSetChanged is enough.
	 */
	private List<UMenu> alls;
	private String[] datas;
	private int length;
	private View view;
	private HomeCenterLayout centerLayout;
	/**
	 * Read at the same index as user_menu_array, so that array must have at most six entries or
	 * the builders throw ArrayIndexOutOfBoundsException.
	 */
	private int[] icoes = { R.drawable.share,
			R.drawable.question, R.drawable.hot_question,
			R.drawable.ask_question, R.drawable.write_answer,R.drawable.good};
	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvInfo;
	private Button btnReg;
	private Button btnCancel;
	private ImageView ivClose;
	private MyUser user;
	private MyUserDao uDao = new MyUserDao(getContext());
	private UserMenuInfoDao mDao;
	/**
	 * REFRESH_MENU refills the existing list. LOAD_MENU builds a new list and a new adapter.
	 */
	private static final int REFRESH_MENU = 101;
	private static final int LOAD_MENU=102;
	
	/**
	 * Bound to the looper of the thread that constructs the view, so the worker Runnables hand
	 * their results here and the list and adapter change only on that thread.
	 */
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_MENU:
				// Cleared first so a refresh does not duplicate rows. If no LOAD_MENU has run yet,
				// alls is null and the guard on add leaves the menu empty.
				if(alls!=null) alls.clear();
				UserMenuInfo infos = (UserMenuInfo) msg.obj;
				datas = getResources().getStringArray(R.array.user_menu_array);
				length = datas.length;
				for(int i=0;i<length;i++){
					UMenu menu=new UMenu();
					menu.imgIco=icoes[i];
					// Counter rows: 3 uses qnum, 4 uses anum and 5 uses snum. For example, qnum 7
					// gives the title "<title>(7)" with num 7. With no info, num is 1, so the row
					// is not treated as empty. All other rows get num 5.
					if(i==3){
						if(infos!=null){
							int num = infos.qnum;
							menu.title=datas[i]+"("+num+")";
							menu.num=num;
						}else{
							menu.title=datas[i];
							menu.num=1;
						}
					}else if(i==4){
						if(infos!=null) {
							int num=infos.anum;
							menu.title=datas[i]+"("+num+")";
							menu.num=num;
						}else{
							menu.title=datas[i];
							menu.num=1;
						}
					}else if(i==5){
						if(infos!=null) {
							int num=infos.snum;
							menu.title=datas[i]+"("+num+")";
							menu.num=num;
						}else{
							menu.title=datas[i];
							menu.num=1;
						}
					}else{
						menu.title=datas[i];
						menu.num=5;
					}
					
					if(menu!=null&&alls!=null)	alls.add(menu);
				}
				
				// The adapter already wraps alls, so a notify redraws the refilled rows.
				if(adapter!=null)
				   adapter.notifyDataSetChanged();
				
				break;
				
			case LOAD_MENU:
				// A fresh list every load. The adapter created below is built over it, which
				// replaces any earlier binding.
				alls=new ArrayList<UMenu>();
				UserMenuInfo info=null;
				// obj is null when no user is stored or the DAO returned null. The counter rows
				// then show plain titles.
				if(msg.obj!=null) info=(UserMenuInfo) msg.obj;
				String[] data = getResources().getStringArray(R.array.user_menu_array);
				length = data.length;
				for(int i=0;i<length;i++){
					UMenu menu=new UMenu();
					menu.imgIco=icoes[i];
					if(i==3){
						if(info!=null){
							int num = info.qnum;
							menu.title=data[i]+"("+num+")";
							menu.num=num;
						}else{
							menu.title=data[i];
							menu.num=1;
						}
					}else if(i==4){
						if(info!=null) {
							int num=info.anum;
							menu.title=data[i]+"("+num+")";
							menu.num=num;
						}else{
							menu.title=data[i];
							menu.num=1;
						}
					}else if(i==5){
						if(info!=null) {
							int num=info.snum;
							menu.title=data[i]+"("+num+")";
							menu.num=num;
						}else{
							menu.title=data[i];
							menu.num=1;
						}
					}
					else{
						menu.title=data[i];
						menu.num=5;
					}
					alls.add(menu);
				}
				adapter = new MenuAdapter(getContext(),alls);
				lvMenus.setAdapter(adapter);
				break;
			}
		}
	};
	
	/**
	 * Dialog content width is width minus 30, so set this before a row can open a dialog.
	 */
	private int width;
    public void setWidth(int width){
    	this.width=width;
    }
    /**
     * Code-only constructor: it creates the DAO but inflates no layout and starts no load.
     */
    public UserMenu(Context context) {
		super(context);
		mDao = new UserMenuInfoDao(getContext());
	}

	/**
	 * Inflates user_menu into this layout and starts the first load. With a stored user, the
	 * counts are fetched on a worker thread. Without one, LOAD_MENU is posted with null so the
	 * plain menu still appears.
	 */
	public UserMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.user_menu, this);
		lvMenus = (ListView) view.findViewById(R.id.lvMenus);
		all=new ArrayList<LinearLayout>();
		ss=new ArrayList<String>();
		// uDao is a field initializer, so it already exists here because field initializers run
		// right after super().
		user = uDao.isValidate(getContext());
		mDao= new UserMenuInfoDao(getContext());
		if(user!=null){
	        new Thread(new LoadMenuThread(user.loginId)).start();
		}else{
			Message msg=handler.obtainMessage();
			msg.what=LOAD_MENU;
			msg.obj=null;
			handler.sendMessage(msg);
		}
	}

	public void setCenter(HomeCenterLayout centerLayout){
		this.centerLayout=centerLayout;
	}
	
	/**
	 * Matching uses contains because counter titles carry a "(n)" suffix. Nothing happens until
	 * getView has bound at least one row.
	 */
	public void clearItems(LinearLayout focus,String s) {
		if(all!=null&&all.size()>0){
			for (LinearLayout l : all) {
				l.setBackgroundColor(getContext().getResources().getColor(R.color.white));
			}
			 if(focus!=null){
				 focus.setBackgroundColor(getContext().getResources().getColor(R.color.focus_menu));
				 String[] datas = getResources().getStringArray(R.array.user_menu_array);
				 // Sharing needs neither a network nor a login, so it returns no dialog and opens
				 // a plain-text chooser.
				 if(s.contains(datas[0])){
					 Intent shareIntent = new Intent(Intent.ACTION_SEND);
					 shareIntent.setType("text/plain");
					 shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
					 shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_url));
					 getContext().startActivity(Intent.createChooser(shareIntent,"C语言二级-分享"));
				 }else{
					 // A new dialog is built on every click. The network check runs first and the
					 // login check second, and each failure shows the dialog and returns before
					 // any navigation.
					 dialog=new Dialog(getContext(), R.style.dialog);
					 FrameLayout fl = (FrameLayout)((LayoutInflater)getContext().getSystemService(
							 Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.define_dialog,null);
					 tvTitle= (TextView) fl.findViewById(R.id.tvTitle);
					 tvInfo = (TextView) fl.findViewById(R.id.tvInfo);
					 btnReg = (Button) fl.findViewById(R.id.btnReg);
					 btnCancel = (Button) fl.findViewById(R.id.btnCancel);
					 llClose = (LinearLayout) fl.findViewById(R.id.llClose);
					 llClose.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(dialog.isShowing())
								dialog.dismiss();
						}
					});
					 ivClose = (ImageView) fl.findViewById(R.id.ivClose);
					 ivClose.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(dialog.isShowing())
								dialog.dismiss();
						}
					});
					 if(!NetworkManager.checkNet(getContext())){
						  tvTitle.setText("网络提醒");
						  tvInfo.setText(getResources().getString(R.string.need_network));
						  if(fl.getParent()!=null)
							  ((ViewGroup)fl.getParent()).removeView(fl);
						  dialog.addContentView(fl,new LinearLayout.LayoutParams(width-30,LayoutParams.WRAP_CONTENT));
						  btnReg.setText("启用wifi");
						  btnReg.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(dialog.isShowing())
									dialog.dismiss();
								// The wifi button only turns wifi on when it is off, and shows a
								// toast only in that case.
								WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
							 	if (!wifiManager.isWifiEnabled()) {
							 		 wifiManager.setWifiEnabled(true); 
							 		 CommonUtil.showToask(getContext(),"启用wifi成功，请检查信号!");
							 	} 
							}
						});
						  btnCancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(dialog.isShowing())
									dialog.dismiss();
							}
						});
						  dialog.show();
						  return;
					 }
					 // The user is read again at click time so that a login made after the menu
					 // loaded is seen. The branches below rely on user.loginId.
					 user = uDao.isValidate(getContext());
					 if(user==null){
						 tvTitle.setText("登录提醒");
						 tvInfo.setText(getResources().getString(R.string.no_user));
						 if(fl.getParent()!=null)
							 ((ViewGroup)fl.getParent()).removeView(fl);
						 dialog.addContentView(fl,new LinearLayout.LayoutParams(width-30,LayoutParams.WRAP_CONTENT));
						 btnReg.setText("登录");
						 btnReg.setOnClickListener(new OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 if(dialog.isShowing())
									 dialog.dismiss();
								 Intent intent=new Intent(getContext(),UserLoginActivity.class);
								 getContext().startActivity(intent);
							 }
						 });
						 btnCancel.setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 if(dialog.isShowing())
									 dialog.dismiss();
							 }
						 });
						 dialog.show();
						 return;
					 }
				 }
				 // Checked in order, so a title that also contains an earlier entry's text would
				 // match that earlier entry. Entries 2 and 3 open the question list with op 1 or 2
				 // (3 adds uid). Entries 4 and 5 open the answer list with operation 1 or 2 and
				 // the user id.
				 if(s.contains(datas[1])){
					 Intent intent=new Intent(getContext(),AddQuestionActivity.class);
					 getContext().startActivity(intent);
					 return;
				 }else if(s.contains(datas[2])){
					 Intent intent=new Intent(getContext(),QuestionListActivity.class);
					 intent.putExtra("op", 1);
					 getContext().startActivity(intent);
					 return;
				 }else if(s.contains(datas[3])){
					 Intent intent=new Intent(getContext(),QuestionListActivity.class);
					 intent.putExtra("op", 2);
					 intent.putExtra("uid", user.loginId);
					 getContext().startActivity(intent);
					 return;
				 }else if(s.contains(datas[4])){
					 Intent intentA=new Intent(getContext(),AnswerListActivity.class);
					 intentA.putExtra("operation", 1);
					 intentA.putExtra("param", user.loginId);
					 getContext().startActivity(intentA);
					 return;
				 }else if(s.contains(datas[5])){
					 Intent intentA=new Intent(getContext(),AnswerListActivity.class);
					 intentA.putExtra("operation", 2);
					 intentA.putExtra("param", user.loginId);
					 getContext().startActivity(intentA);
					 return;
				 }
			 }
		}
	}
	/**
	 * Binds UMenu items to rows with a ViewHolder and registers each row in all and ss so
	 * clearItems can find them.
	 */
	private class MenuAdapter extends BaseAdapter{
		
		private List<UMenu> data;
		private Context ct;
		public MenuAdapter(Context ct, List<UMenu> data) {
			this.ct=ct;
			this.data=data;
		}

		@Override
		public int getCount() {
			// Returns 0 for both a null list and an empty list.
			return data!=null&&data.size()>0?data.size():0;
		}

		@Override
		public Object getItem(int position) {
			return position>=0?data.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(ct).inflate(R.layout.user_menu_item, null);
				holder.llItem=(LinearLayout) convertView.findViewById(R.id.llItem);
				holder.imgIco=(ImageView) convertView.findViewById(R.id.ivIco);
				holder.tvMenu=(TextView) convertView.findViewById(R.id.tvMenu);
				convertView.setTag(holder);
			 }else{
					holder=(ViewHolder) convertView.getTag();
			 }
			final UMenu umenu=data.get(position);
 			holder.imgIco.setImageDrawable(ct.getResources().getDrawable(umenu.imgIco));
			holder.tvMenu.setText(umenu.title);
			// Views are recycled, so the contains check keeps all to one entry per created view
			// rather than one per bind.
			if(!all.contains(holder.llItem)) all.add(holder.llItem);
			if(!ss.contains(umenu.title)) ss.add(umenu.title);
			// The tag carries num as a string.
			holder.llItem.setTag(umenu.num+"");
			final ViewHolder holder1 = holder;
			// The listener is replaced on every bind, so a recycled row always acts on the
			// position and UMenu of its latest binding.
			holder.llItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A counter row whose count is 0 shows a toast instead of navigating.
					if((position==3||position==4||position==5)&&umenu.num==0){
						CommonUtil.showToask(getContext(), "当前栏目暂无内容，请稍后查看!");
					}else
				       clearItems(holder1.llItem,umenu.title);
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			LinearLayout llItem;
			ImageView imgIco;
			TextView tvMenu;
		}
		
	}
	
	/**
	 * Creates a UMenu with num -1 for each title. Then, only if alls exists, it binds a new
	 * adapter over alls.
	 */
	public void init() {
		datas = getResources().getStringArray(R.array.user_menu_array);
		length = datas.length;
		for(int i=0;i<length;i++){
			UMenu menu=new UMenu();
			menu.imgIco=icoes[i];
			menu.title=datas[i];
			menu.num=-1;
		}
		if(alls!=null){
		   adapter = new MenuAdapter(getContext(),alls);
		   lvMenus.setAdapter(adapter);
		}
	}
	
	/**
	 * With a stored user, the counts are fetched again and refilled in place. Without one,
	 * LOAD_MENU rebuilds the plain menu.
	 */
	public void refresh(){
		user = uDao.isValidate(getContext());
		if(user!=null){
			new Thread(new RefreshMenuThread(user.loginId)).start();
		}else{
			Message msg=handler.obtainMessage();
			msg.what=LOAD_MENU;
			msg.obj=null;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs the DAO query off the UI thread with "1" as the second argument and posts LOAD_MENU.
	 * info may be null.
	 */
	private class LoadMenuThread implements Runnable{
		private String uid;
		
		public LoadMenuThread(String uid) {
			this.uid=uid;
		}
		
		@Override
		public void run() {
			UserMenuInfo info = mDao.getMenuInfo(uid,"1");
			Message msg=handler.obtainMessage();
			msg.what=LOAD_MENU;
			msg.obj=info;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Same query as LoadMenuThread, but it posts REFRESH_MENU so the existing list and adapter are
	 * reused.
	 */
	private class RefreshMenuThread implements Runnable{
		private String uid;

		public RefreshMenuThread(String uid) {
			this.uid = uid;
		}

		@Override
		public void run() {
			UserMenuInfo info = mDao.getMenuInfo(uid,"1");
			Message msg=handler.obtainMessage();
			msg.what=REFRESH_MENU;
			msg.obj=info;
			handler.sendMessage(msg);
		}

	}
}
