/*
 * A header panel that shows a login area when no user is validated, and a welcome area with a
 * round avatar and greeting when one is. The two-argument constructor inflates R.layout.login_reg,
 * finds the child views and makes the photo and name open UserRegActivity in "edit" mode for a
 * validated user. It then calls refresh, which runs uDao.isValidate on a new thread and posts the
 * result to `handler`, which swaps the panels. Callers attach the login, register and abort
 * actions through the three setters.
 */
package com.teltenor.sichuan.ctest.deview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.ebook.UserRegActivity;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.ebook.R;

public class LoginReg extends LinearLayout{
	private LinearLayout llLogin;
	private LinearLayout llWelcome;
	private ImageView ivPhoto;
	private TextView tvUser; 
	private Button btnLogin;
	private Button btnReg;
	private Button btnAbort;
	
	private Context context;
	private Bitmap bitmap;
	private MyUserDao uDao;
	private View view;
	
	/**
	 * The setters need the buttons found by the two-argument constructor; the one-argument
	 * constructor leaves them unset.
	 */
	public void setOnLoginClickListener(View.OnClickListener l){
		btnLogin.setOnClickListener(l);
	}
	
	public void setOnRegClickListener(View.OnClickListener l){
		btnReg.setOnClickListener(l);
	}
	
	public void setOnAbortClickListener(View.OnClickListener l){
		btnAbort.setOnClickListener(l);
	}
	
	public LoginReg(Context context, AttributeSet attrs) {
		super(context, attrs);
		// c is final so the anonymous click listeners below can capture it.
		final Context c = this.context = context;
		uDao = new MyUserDao(this.getContext());
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this panel, so
		// view.findViewById searches them.
		view = layoutInflater.inflate(R.layout.login_reg, this);
		
		llLogin = (LinearLayout) view.findViewById(R.id.llLogin);
		llWelcome = (LinearLayout) view.findViewById(R.id.llWelcome);
		ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
		// A tap does nothing unless isValidate returns a user, so logged-out users never reach the
		// edit screen.
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyUser u = uDao.isValidate(c);
				if(u!=null){
					Intent it  = new Intent(c, UserRegActivity.class);
					it.putExtra("op", "edit");
					c.startActivity(it);
				}
			}
		});
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		btnReg = (Button) view.findViewById(R.id.btnReg);
		btnAbort = (Button) view.findViewById(R.id.btnAbort);
		tvUser = (TextView) view.findViewById(R.id.tvUser);
		tvUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyUser u = uDao.isValidate(c);
				if(u!=null){
					Intent it  = new Intent(c, UserRegActivity.class);
					it.putExtra("op", "edit");
					c.startActivity(it);
				}
			}
		});
		// refresh comes last because the handler it triggers touches llLogin, llWelcome, ivPhoto
		// and tvUser, which must already be found.
		refresh();
	}
	
	public LoginReg(Context context) {
		super(context);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// msg.obj holds the worker thread's result, but the branch below decides on a fresh
			// isValidate call made on the handler's thread.
			MyUser u = (MyUser)msg.obj;
			MyUser check = uDao.isValidate(context);
			// For a validated user the login area is hidden, and the greeting joins
			// Constant.getTime() and the user's nichen with a colon.
			if(check!=null){
				llLogin.setVisibility(View.GONE);
				llWelcome.setVisibility(View.VISIBLE);
				//--------------圆角头像-------------------
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);//默认头像
				bitmap = toRoundBitmap(bitmap);//转成圆角
				ivPhoto.setImageBitmap(bitmap);
				//---------------------------------------
				tvUser.setText(""+Constant.getTime()+":"+check.nichen);
			}else{
				// With no validated user the login area is shown and the off_user image is used as
				// the avatar.
				llLogin.setVisibility(View.VISIBLE);
				llWelcome.setVisibility(View.GONE);
				//--------------圆角头像-------------------
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.off_user);//默认头像
				bitmap = toRoundBitmap(bitmap);//转成圆角
				ivPhoto.setImageBitmap(bitmap);
				//---------------------------------------
			}
		}  
	};
	
	public void refresh(){
		// Each call starts a new thread, so several quick calls each post one message and the
		// panel shows whichever result is handled last.
		Thread tr = new Thread(new RefreshThread(this.getContext()));
		tr.start();
	}
	
	private class RefreshThread implements Runnable{
		private Context ct;
		public RefreshThread(Context ct) {
			this.ct = ct;
		}
		public void run() {
			// The check runs off the UI thread; all view changes wait for the handler.
			MyUser u = uDao.isValidate(ct);
			Message msg = handler.obtainMessage();
			msg.obj = u;
			handler.sendMessage(msg);
		}
	}
	
	//--------------圆角头像-------------------
	public Bitmap toRoundBitmap(Bitmap bitmap) 
	{
		//裁剪方形
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;	//表示圆圈的半径
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		// The shorter side sets a centred square crop. For a 200x100 bitmap, roundPx is 50 and
		// clip is 50, so src is (50,0,150,100), dst is (0,0,100,100) and the output is 100x100.
		// Both divisions are integer, so a 201x100 bitmap still gets clip 50 and a 101-pixel-wide
		// src squeezed into 100.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else{
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}		
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		// Under SRC_IN only the mask's alpha decides which bitmap pixels survive, so its RGB value
		// never shows.
		final int color = 0xff424242;	//圆角遮罩颜色
		final Paint paint = new Paint();
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
		final RectF rectF = new RectF(dst);
		
		paint.setAntiAlias(true);
		
		// The canvas is cleared to transparent first, so anything the circle does not cover stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);	//画布填充为透明
		
		paint.setColor(color);
		// The corner radius is half the square's side, so the rounded rectangle is a full circle.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);//画圆角矩形
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		//将bitmap画在画布上边
		canvas.drawBitmap(bitmap, src, dst, paint);

		// The result is a new bitmap; the bitmap passed in is only read.
		return output;
	}
}
