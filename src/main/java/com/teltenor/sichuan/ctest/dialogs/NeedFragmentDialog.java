/*
 * Shows a modal dialog that reports a score passed in by the caller and offers a button that opens
 * IntroActivity. newInstance stores the score in the fragment arguments under "score", and
 * onCreateDialog reads it back from there, so the fragment must be built through newInstance or
 * getArguments() returns null. onCreateDialog inflates the advice layout, wires two close targets
 * and the get button, then sizes and shows the dialog.
 */
package com.teltenor.sichuan.ctest.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.ebook.IntroActivity;
import com.teltenor.sichuan.ctest.model.IsOpenDao;
import com.teltenor.sichuan.ctest.ebook.R;

public class NeedFragmentDialog extends DialogFragment{
	private LayoutInflater inflater;
	private IsOpenDao odao;
	public static NeedFragmentDialog newInstance(long score){
		NeedFragmentDialog fragment=new NeedFragmentDialog();
		Bundle bdl=new Bundle();
		bdl.putLong("score", score);
		fragment.setArguments(bdl);
		return fragment;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		final Dialog dialog=new Dialog(getActivity(), R.style.dialog);
		odao=new IsOpenDao(getActivity());
		long score=getArguments().getLong("score");
		inflater=getActivity().getLayoutInflater();
		// Inflated with a null parent because the view is attached to the dialog later through
		// addContentView.
		FrameLayout advice=(FrameLayout)inflater.inflate(R.layout.advice, null);
		Button btnGet=(Button)advice.findViewById(R.id.btnGet);
		TextView tvScore=(TextView)advice.findViewById(R.id.tvValue);
		LinearLayout llCloses=(LinearLayout)advice.findViewById(R.id.llClose);
		// Both the llClose area and the ivClose icon dismiss the dialog; the isShowing check skips
		// dismissing a dialog that is already closed.
		llCloses.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
			}
		});
		
		ImageView ivClose=(ImageView)advice.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		
		
		
		// The text is the current-score label, the number, the unit label, a line break, then the
		// need-score message; for a score of 40 the number 40 sits between the first two strings.
		tvScore.setText(getResources().getString(R.string.current_score)+
				score+getResources().getString(R.string.dan_score)+"\n"+
				getResources().getString(R.string.need_score));
		btnGet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IntroActivity is started before the dismiss, so the tap both opens the next
				// screen and closes the dialog.
				Intent intent=new Intent(getActivity(),IntroActivity.class);
				startActivity(intent);
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		int[] data=Constant.getDisplay(getActivity());
		// The width is the first value returned by Constant.getDisplay less 20 pixels, and the
		// height wraps the content.
		dialog.addContentView(advice, new ViewGroup.LayoutParams(data[0]-20, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
