package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the feedback service SDK, which can't be had here. It sends nothing: starting the
 * feedback screen only tells the user that feedback is not available.
 */
public class FeedbackAgent {

	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}
