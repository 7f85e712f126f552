/*
 * Shows a list of Shop items and lets the user exchange their balance for one. onCreate sets up
 * the views and starts LoadQuestion, which loads the items off the main thread and installs a
 * ShopAdapter. onResume calls reload, which fetches the balance into total and tvSc. A buy tap
 * compares total with the item price. It either posts FINISH to hd, which opens a confirm dialog
 * that sends the typed text through SpendDao.Spend, or it opens a dialog that leads to
 * AppUnionSDK's app list. The adapter callbacks and hd share total, all and the dialogs.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.LocalUpdate;
import com.teltenor.sichuan.ctest.model.Shop;
import com.teltenor.sichuan.ctest.model.ShopDao;
import com.teltenor.sichuan.ctest.model.SpendDao;
import com.teltenor.sichuan.ctest.model.SysInitDao;
import com.teltenor.sichuan.ctest.model.Sysinit;

import java.util.List;

public class ShopActivity extends Activity 
{
	/**
	 * Message code that hd reacts to by opening the exchange confirmation dialog.
	 */
	private static final int FINISH = 101;
	private Button btnExit;
	private ListView lvShop;
	private ShopAdapter adapter;
	private LayoutInflater inflater;
	private Dialog dialog; 
	private Dialog ndialog;
	private Dialog sdialog;
	private ImageView ivRefresh;
	/**
	 * Items currently shown, kept so hd can look up the row at the position carried in a FINISH
	 * message.
	 */
	private List<Shop> all;
	private ShopDao dao;
	private CustomProgressDialog pd;
	private LinearLayout llClose;
	private TextView tvSc;
	private PreferencesManager pm;
	/**
	 * Balance from the last reload; until a balance callback arrives it is 0, so any item priced 0
	 * or more goes to the not-enough dialog.
	 */
	private float total = 0;
	private Sysinit init;
	private SpendDao sdao;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Must come before setContentView, since window features can no longer be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_list);
		// On API levels above 9 the main thread's StrictMode policy is replaced with one that
		// permits every operation.
		if (android.os.Build.VERSION.SDK_INT > 9) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		init = SysInitDao.getInit();
		sdao = new SpendDao(this);
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage(getResources().getString(R.string.load_shop));
		lvShop = (ListView) this.findViewById(R.id.lvShop);
		inflater = this.getLayoutInflater();
		dialog = new Dialog(this,R.style.dialog);
		ndialog = new Dialog(this,R.style.dialog);
		btnExit = (Button)this.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{ 
				AppUnionSDK.getInstance(ShopActivity.this).showAppList();
			}
		});
		tvSc = (TextView)this.findViewById(R.id.tvSc);
		ivRefresh = (ImageView)this.findViewById(R.id.ivReresh);
		pm = new PreferencesManager(this);
		ivRefresh.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Refresh only rereads the stored total_score preference into the label; it does
				// not call reload, so total, which governs purchases, is left unchanged.
				tvSc.setText(getResources().getString(R.string.current_score)+pm.get("total_score")+getResources().getString(R.string.dan_score));
			}
			
		});
		new LoadQuestion().execute();
	}
	private void reload()
	{
		// A result that parseLong rejects, such as "12.5" or an empty string, is swallowed, so
		// total and the label both become 0.
		FileOperation.getBalance(this, new CallbackString()
		{

			@Override
			public void onSuccessString(String result) 
			{
				long f = 0;
				try
				{
					f = Long.parseLong(result);
				}catch(Exception ex)
				{}
				total = f;
				tvSc.setText(getResources().getString(R.string.current_score)+f+getResources().getString(R.string.dan_score));
			}
			
		});
	}
	protected void onResume() 
	{
		// Runs on every return to the foreground, so the balance is fetched again after the user
		// comes back from the app list.
		reload();
		super.onResume();
	}
	private class LoadQuestion extends AsyncTask<String, Integer, List<Shop>>
	{
		@Override
		protected void onPreExecute() 
		{
			// Guards against showing the progress dialog twice.
			if(!pd.isShowing())
				pd.show();
		}
		@Override
		protected List<Shop> doInBackground(String... arg0) 
		{
			// Runs on a worker thread and keeps the dao in the activity field.
			dao = new ShopDao();
			return dao.getAll();
		}
		
		@Override
		protected void onPostExecute(List<Shop> result)
		{
			// A null list leaves the ListView without an adapter, but the progress dialog is still
			// dismissed.
			if(result!=null)
			{
				all = result;
				adapter = new ShopAdapter(result);
				lvShop.setAdapter(adapter);
			}
			if(pd.isShowing())
				pd.dismiss();
		}
	}
	private class ShopAdapter extends BaseAdapter
	{
		private List<Shop> all;
		public ShopAdapter(List<Shop> all)
		{
			this.all = all;
		}
		@Override
		public int getCount() 
		{
			return all.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			// Returns the position itself, not the Shop; code needing the item reads all instead.
			return arg0;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Recycles rows: a new row is inflated once and its child views are cached in a
			// ViewHolder tag for later binds.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater
						.inflate(R.layout.shop_list_item, null);
				holder.tvShop = (TextView)convertView.findViewById(R.id.tvShop);
				holder.tvNeed = (TextView)convertView.findViewById(R.id.tvNeed);
				holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
				holder.btnBuy = (Button)convertView.findViewById(R.id.btnBuy);
				convertView.setTag(holder);
			}else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final Shop s = all.get(position);
			if(s!=null)
			{
				// The buy listener is reattached on every bind, so a recycled row always buys the
				// item now at this position.
				holder.tvShop.setText(s.num+s.name);
				holder.tvPrice.setText((int)s.price+"颗爱心");
				holder.btnBuy.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v) 
					{
						// The comparison is strict. With total 10, an item priced 10 goes to the
						// not-enough dialog. An item priced 9 sends FINISH with the id in arg1,
						// the row in arg2 and the int-truncated price as a string in obj.
						if(total>s.price)
						{
							Message msg = hd.obtainMessage();
							msg.what = FINISH;
							msg.arg1 = s.id;
							msg.arg2 = position;
							msg.obj = (int)s.price+"";
							hd.sendMessage(msg);
						}else
						{
							// A new Dialog is built for each shortfall and stored in sdialog, so
							// the three close handlers below can dismiss it.
							sdialog = new Dialog(ShopActivity.this,R.style.dialog);
							FrameLayout fl = (FrameLayout)getLayoutInflater().inflate(R.layout.define_dialog, null);
							TextView tvTitle = (TextView)fl.findViewById(R.id.tvTitle);
							tvTitle.setText("爱心数暂不够");
							TextView tvInfo = (TextView)fl.findViewById(R.id.tvInfo);
							tvInfo.setText("可免费下载安装应用获取免费爱心");
							Button btnReg = (Button)fl.findViewById(R.id.btnReg);
							btnReg.setText("获取爱心");
							btnReg.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									AppUnionSDK.getInstance(ShopActivity.this).showAppList();
									if(sdialog.isShowing())
										sdialog.dismiss();
								}
								
							});
							Button btnCancel = (Button)fl.findViewById(R.id.btnCancel);
							btnCancel.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									if(sdialog.isShowing())
										sdialog.dismiss();
								}
								
							});
							LinearLayout llCloses = (LinearLayout)fl.findViewById(R.id.llClose);
							llCloses.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									if(sdialog.isShowing())
										sdialog.dismiss();
								}
								
							});
							// Inside this block s is the display array, not the Shop; the dialog
							// is the first display value minus 30 wide and wraps its content in
							// height.
							int[] s = Constant.getDisplay(ShopActivity.this);
							sdialog.addContentView(fl, new LayoutParams(s[0]-30, LayoutParams.WRAP_CONTENT));
							sdialog.show();
						}
					}
					
				});
			}
			return convertView;
		}
		private class ViewHolder 
		{
			public Button btnBuy;
			public TextView tvNeed;
			public TextView tvShop;
			public TextView tvPrice;
		}
		
	}
	/**
	 * Created on the main thread, so FINISH messages from the buy buttons are handled there and
	 * can build dialogs.
	 */
	private Handler hd = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				final int id = msg.arg1;
				// Price is rebuilt from the string in obj, so it is already a whole number.
				final int price = Integer.valueOf(msg.obj.toString());
				final int position = msg.arg2;
				FrameLayout fl = (FrameLayout)inflater.inflate(R.layout.shop_add, null);
				final EditText et = (EditText)fl.findViewById(R.id.etQQ);
				Button btnDone = (Button)fl.findViewById(R.id.btnDone);
				TextView tvInfo = (TextView)fl.findViewById(R.id.tvInfo);
				llClose = (LinearLayout)fl.findViewById(R.id.llClose);
				llClose.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(dialog.isShowing())
							dialog.dismiss();
					}
				});
				// If all is null, the dialog still opens, but Done and Cancel get no listeners,
				// leaving llClose as the only way to close it.
				if(all!=null)
				{
					final Shop sp = all.get(position);
					if(sp!=null)
					{
						tvInfo.setText("您将使用"+sp.price+"颗爱心兑换"+sp.num+sp.name);
					}
					btnDone.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{
							// Spend gets the whole-number price separately from the float price in
							// update.sp, along with the item id and the typed text; a result above
							// 0 counts as success.
							int result = 0;
							LocalUpdate update = new LocalUpdate();
							update.id = id;
							update.qq = et.getText().toString();
							update.sp = sp.price;
							result = sdao.Spend(price,update);
							
							if(result > 0)
							{
								CommonUtil.showToask(ShopActivity.this, "兑换成功，我们将在1-5个工作日内处理");
							}else
							{
								CommonUtil.showToask(ShopActivity.this, "对不起，兑换失败");
							}
							// The dialog is dismissed whatever the result of Spend.
							if(dialog.isShowing())
								dialog.dismiss();
						}
						
					});
					Button btnCancel = (Button)fl.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{
							if(dialog.isShowing())
								dialog.dismiss();
						}
						
					});
				}
				int[] data = Constant.getDisplay(ShopActivity.this);
				dialog.addContentView(fl, new LayoutParams(data[0]-30, LayoutParams.WRAP_CONTENT));
				dialog.show();
						
				break;
			}
		}
		
	};
}
