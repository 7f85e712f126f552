/*
 * Polls for focus news in a background thread and turns each item into a system notification, at
 * most once per item per recorded day. While Constant.FRUN holds, the thread fetches
 * dao.getFocusNews() and hands each item to a main-thread Handler, pausing a second before each
 * round and after each item. The handler compares the item id with the comma-separated ids
 * returned by TodaySharedDeal.getTodayFocus(), and sends only unseen ones. After sending, the id
 * is stored under today's date so later rounds skip it. The thread and handler use the dao, deal
 * and manager fields set in onCreate.
 */
package com.teltenor.sichuan.ctest.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.TodaySharedDeal;
import com.teltenor.sichuan.ctest.ebook.NewsDetailActivity;
import com.teltenor.sichuan.ctest.model.News;
import com.teltenor.sichuan.ctest.model.NewsDao;
import com.teltenor.sichuan.ctest.ebook.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RefreshService extends Service{

	private PendingIntent contentIntent;
	private NewsDao dao;
	private Notification notification;  
	private NotificationManager manager;
	private Intent intent;
	private TodaySharedDeal deal;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate(){
		dao = new NewsDao();
		deal = new TodaySharedDeal(this);
		manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);   
		super.onCreate();
	}
	
	public void sendnotify(int id,String title,String content){
		intent = new Intent(getApplicationContext(),NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		intent.putExtras(bundle);
		
		// The news id is the request code, so each id gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras when that id is notified again.
		contentIntent = PendingIntent.getActivity(getApplicationContext(),id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.news_pic).setTicker(content)
				.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
        // Plain assignment leaves auto-cancel as the only flag, so tapping the notification
        // dismisses it; the same id also serves as the notification id.
        notification.flags = Notification.FLAG_AUTO_CANCEL;   
        manager.notify(id, notification);
		
		
	}

	/**
	 * Built while the service is constructed, so messages run on the main looper; the refresh
	 * thread posts each news item here with its id in what.
	 */
	@SuppressLint("HandlerLeak") private Handler hd = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			News news = (News)msg.obj;
			// skip news already notified today
			String result = deal.getTodayFocus();
			// A null result means nothing is recorded, so the item is sent. With "3,7" stored, id
			// 7 is skipped and id 5 is sent, matched by exact string.
			if(result != null){
				String [] data = result.split(",");
				List<String> res = Arrays.asList(data);
				if(!res.contains(news.id + "")){
					sendNews(msg.what, news);
				}
			}else{
				sendNews(msg.what, news);
			}
			
		}
		
	};
	
	private void sendNews(int what,News news){
		// A 20-character title shows its first 12 characters plus "..."; a null or short title is
		// used as is.
		if(news.title != null && news.title.length() > 12){
			sendnotify(what, Constant.NEWS_TITLE, news.title.substring(0, 12) + "...");
		}else{
			sendnotify(what, Constant.NEWS_TITLE, news.title);
		}
		// Recording the id is what makes the handler skip this item on later polls.
		deal.setTodayTime(Constant.SimpleDt(new Date()), news.id);
	}


	private class RefreshThread implements Runnable{

		@Override
		public void run() {
			// One round takes about 1 s plus 1 s per item, so three items take about 4 s.
			while(Constant.FRUN){
				
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				
				List<News> all = dao.getFocusNews();
				if(all != null){
					for(News news:all){
						Message msg = hd.obtainMessage();
						msg.what = news.id;
						msg.obj = news;
						hd.sendMessage(msg);
						
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
				}
				
				
				
			}
		}
	}
	
	/**
	 * Each start request launches another thread; all of them stop when onDestroy clears the
	 * shared flag.
	 */
	public void onStart(Intent intent,int startId){
		Thread thread = new Thread(new RefreshThread());
		thread.start();
	}

	@Override
	public void onDestroy() {
		Constant.FRUN = false;
		super.onDestroy();
	}
}
