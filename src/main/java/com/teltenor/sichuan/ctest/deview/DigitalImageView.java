/*
 * Shows a red badge over an image with the number of news items counted since the view was
 * created, and opens NewsActivity when tapped. Each constructor records the current time and
 * starts a background thread that asks NewsDao for the count every 500 ms while Constant.RUN
 * holds. The thread posts each count to the Handler `hd`, which stores it in num and calls
 * invalidate so that onDraw repaints the badge.
 */
package com.teltenor.sichuan.ctest.deview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.ebook.NewsActivity;
import com.teltenor.sichuan.ctest.model.NewsDao;

import java.util.Date;

/**
 * @des 显示新增新闻数量(继承imageview)
 */
public class DigitalImageView extends ImageView implements View.OnClickListener{
	/**
	 * Kept so that onClick can start NewsActivity from the view's own context.
	 */
	private Context context;
	private NewsDao dao;
	/**
	 * The last count posted by the poller; 0 means no badge is drawn over the image.
	 */
	private int num = 0;
	private int x,y;
	private int h,w,r;
	private String ctime;
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// msg.what carries the count from RefreshNum; invalidate then schedules onDraw with
			// the new value.
			num = msg.what;
			invalidate();//刷新
		};
	};
	
	public DigitalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOnClickListener(this);
		dao = new NewsDao();
		ctime = Constant.SimpleDate(new Date());
		// The poller gets ctime fixed at construction, so every count it reads is measured from
		// that same moment.
		Thread thread = new Thread(new RefreshNum(ctime));
		thread.start();
	}
	public DigitalImageView(Context context) {
		super(context);
		this.context = context;
		this.setOnClickListener(this);
		dao = new NewsDao();
		ctime = Constant.SimpleDate(new Date());
		Thread thread = new Thread(new RefreshNum(ctime));
		thread.start();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(context, NewsActivity.class);
		context.startActivity(it);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, whatever the count, and the badge over it.
		super.onDraw(canvas);
		if(num!=0){			
			this.h = super.getMeasuredHeight();//视图的高
			this.w = super.getMeasuredWidth();//视图的宽
			// For a 100x100 view the circle is centred at (80,30) with radius 30, so it spans x 50
			// to 110 and y 0 to 60.
			x = (int)(w*0.8);
			y = (int)(h*0.3);
			r = (int)(w*0.3);
			if(num!=0){
				Paint paint1 = new Paint();
    			paint1.reset();
    			paint1.setStyle(Paint.Style.FILL);
    			paint1.setColor(Color.RED);
    	    	paint1.setAntiAlias(true);
    	    	paint1.setStrokeWidth(4);
    			canvas.drawCircle(this.x, this.y, r, paint1);
    			
    			paint1.reset();
    			paint1.setStyle(Paint.Style.FILL);
    			paint1.setColor(Color.WHITE);
    	    	paint1.setStrokeWidth(4);
    	    	paint1.setTextSize(16);
    	    	// Counts of 10 or more are shown as "N", so only one character is ever drawn in
    	    	// the circle.
    	    	if(num>=10){
	    	    	canvas.drawText("N", x-5, y+6, paint1);
    	    	}else{
    	    		canvas.drawText(new StringBuilder().append(num).toString(), x-5, y+6, paint1);
    	    	}
			}
		}
	}

	//一直轮询该线程(查数据库，更新数字)
	private class RefreshNum implements Runnable {
		private String ctime;
		public RefreshNum(String ctime) {
			this.ctime = ctime;
		}
		public void run() {
			// The loop ends only when Constant.RUN turns false; an interrupted sleep is ignored
			// and polling goes on.
			while(Constant.RUN){
				// obtainMessage binds the message to hd, so sendMessage hands the count to
				// handleMessage on hd's thread, not on this worker thread.
				Message msg = hd.obtainMessage();
				msg.what = dao.getNewTotal(ctime);
				hd.sendMessage(msg);
				try{
					Thread.sleep(500);//每隔一段时间调用一次
				}catch(Exception e){}
			}
		}
	}
}
