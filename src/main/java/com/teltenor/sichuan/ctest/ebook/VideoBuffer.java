/*
 * Streams one video whose location comes from a word record: the record's info text is cut at its
 * last "<", put after a fixed base address and given an id query token. That token is an MD5 of a
 * fixed prefix and today's date as yyyyMMdd, so it changes daily. The buffering and info callbacks
 * show or hide a spinner and rate labels and pause or resume the player during stalls. A button
 * opens the ask-question screen and records "V" and the current type in Constant, which
 * UserRegActivity reads back after a profile edit.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.CommonUtil;
import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.model.MyWordDao;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoBuffer extends Activity implements OnBufferingUpdateListener,
		OnInfoListener {
	private String path = "";
	private int select;
	private int id = 0;
	private Uri uri;
	private VideoView mVideoView;
	private Button tvQ;
	private Intent intent;
	private String dbName;
	private MyWordDao dao;
	/**
	 * Set when a buffering stall pauses playback that was running, so the end of buffering resumes
	 * only that paused playback.
	 */
	private boolean isStart;
	ProgressBar pb;

	TextView downloadRateView, loadRateView;

	@Override
	public void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		// Stops setup, before any layout is set, when the player's native libraries are not ready.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videobuffer);
		ExitApplication.getInstance().addActivity(VideoBuffer.this);
		dao = new MyWordDao(VideoBuffer.this);

		intent = getIntent();
		id = intent.getIntExtra("id", 0);
		dbName = intent.getStringExtra("dbName");
		// The question type comes from the database name passed in, not from a separate extra.
		select = Constant.getType(dbName);
		mVideoView = (VideoView) findViewById(R.id.buffer);
		tvQ = (Button) findViewById(R.id.tvQ);
		tvQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoBuffer.this,
						AddQuestionActivity.class);
				intent.putExtra("operation", 0);
				// These globals let UserRegActivity return to this question screen if the user
				// must edit their profile first.
				Constant.PURL = "V";
				Constant.TYPE = select;
				intent.putExtra("type", select);
				startActivity(intent);
			}
		});
		pb = (ProgressBar) findViewById(R.id.probar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		// Loads record id with argument 1 from dbName; its info text must contain "<", otherwise
		// substring gets an end index of -1 and throws.
		path = dao.searchById(id, 1, dbName).info;
		// Example: info "a.mp4<x>" has its last "<" at index 5, so "a.mp4" is the path part of the
		// address.
		path = "http://www.video-host.example/videos/"
				+ path.substring(0, path.lastIndexOf("<")) + "?id="
				+ DesUtil.MD5("www.video-host.example" + "_" + "c" + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		check(path);
	}

	private void refresh(String path) {
		if (path == "") {
			// Tell the user to provide a media file URL.
			CommonUtil.showToask(VideoBuffer.this,
					"Please edit VideoBuffer Activity, "
							+ "and set path variable to your media file URL/path");
			return;
		}

		// The listeners are attached after the URI and controller are set; their callbacks then
		// drive the buffering UI below.
		uri = Uri.parse(path);
		mVideoView.setVideoURI(uri);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void check(String path) {
		refresh(path);

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// Pauses only when the player is currently playing and shows the spinner and both rate
		// labels during the stall.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isStart = true;
				pb.setVisibility(View.VISIBLE);
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		// Resumes and hides the indicators only if isStart was set by a stall.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (isStart) {
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
			break;
		// The extra value is shown directly as the download rate with a "kb/s" suffix.
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;

		}
		// Returns true for every info code, including ones no case handles.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");

	}
}
