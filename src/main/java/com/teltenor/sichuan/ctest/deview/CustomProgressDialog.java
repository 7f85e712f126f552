/*
 * Builds a centered loading dialog from a fixed style and layout, starts the frame animation of
 * the layout's image when the window focus changes, and lets callers change the text.
 */
package com.teltenor.sichuan.ctest.deview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.ebook.R;

/**
 * 加载中对话框：转动的图片和提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Setting gravity after setContentView centers the dialog window on screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The animation starts here, not at creation, because a frame animation needs an attached
		// window; it runs again on every focus change.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}

	public void setMessage(String strMessage) {
		// This works only on dialogs from createDialog, since the constructor alone sets no layout
		// and findViewById would return null.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
	}
}
