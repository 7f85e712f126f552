/*
 * Runs a user-confirmed download of an app package (type 0), a course (1) or a database (2).
 * checkUpdateInfo shows a confirm dialog; its download button opens the progress dialog and starts
 * a worker thread. The worker streams apkUrl into a ".tmp" file under DB_PATH and posts progress
 * and completion messages to mHandler. On the UI thread, mHandler redraws the bar and, at the end,
 * either installs the package after a signature check or marks the library record as downloaded
 * and notifies the caller's handler. For types 1 and 2 a separate thread also fetches the icon
 * file, and cancel sets interceptFlag, which the worker checks after each chunk.
 */
package com.teltenor.sichuan.ctest.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.model.Lib;
import com.teltenor.sichuan.ctest.model.LibDao;
import com.teltenor.sichuan.ctest.ebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * UpdateManager class
 * 课程更新管理类
 */

public class UpdateManager {

	private Context mContext;
	private Dialog downDialog;

	private TextView title, tvprogress;
	private LinearLayout ivbar;
	private Button cancel;

	/**
	 * ivLength is the full bar width in pixels, and subLength is the filled part for the latest
	 * progress.
	 */
	private int ivLength = 0;
	private int subLength = 0;

	private String apkUrl;
	private String apkFile;
	private String updateMsg;

	/**
	 * Written by the download thread and read by mHandler on the UI thread.
	 */
	private int progress;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private String url;
	private String ico;
	private int width;

	// 0 apk 1 课程 2 数据库
	private int type = 0;

	private Thread downLoadThread;

	// 拦截标志
	private volatile boolean interceptFlag = false;

	/**
	 * The caller's handler, sent message 1 after a course or database download completes.
	 */
	private Handler hd;

	public UpdateManager(Context context, String url, String updateMsg, int type, String ico, int width) {
		this.mContext = context;
		this.url = url;
		this.apkUrl = "http://www.content-host.example/isoft/" + url;
		this.updateMsg = updateMsg;
		this.type = type;
		this.ico = ico;
		this.width = width;

		// A package is saved under Constant.FILE; other types keep the server-relative url as
		// their local name, which DOWN_OVER also uses to find the library record.
		if (type == 0) {
			apkFile = Constant.FILE;
		} else {
			apkFile = url;
		}

		// 自定义Dialog
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.progress_line, null);

		// title
		title = (TextView) fl.findViewById(R.id.tvTitle);
		title.setText("正在下载");

		// 进度条
		ivbar = (LinearLayout) fl.findViewById(R.id.ivbar);
		// Example: width 720 gives a 670 px bar inside a 680 px wide dialog.
		ivLength = width - 50;

		// 进度百分比
		tvprogress = (TextView) fl.findViewById(R.id.tvprogress);

		// 按钮
		cancel = (Button) fl.findViewById(R.id.btnCancel);

		// 生成Dialog
		downDialog = new Dialog(context, R.style.dialog);

		if (fl.getParent() != null) {
			((ViewGroup) fl.getParent()).removeView(fl);
		}

		downDialog.addContentView(fl, new LinearLayout.LayoutParams(width - 40, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 更新完成提示
	 * @param name
	 */
	private void sign(String name) {
		CommonUtil.showToask(mContext, "课程：" + name + "已更新完成，欢迎学习!");
	}

	/**
	 * 更新主入口
	 * @param hd
	 */
	public void checkUpdateInfo(Handler hd) {
		// hd is stored after the dialog opens, but it is only read on DOWN_OVER, which needs the
		// download button first.
		showNoticeDialog();
		this.hd = hd;
	}

	// 系统更新对话框
	private void showNoticeDialog() {

		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout fl = (FrameLayout) factory.inflate(R.layout.define_dialog, null);

		TextView title = (TextView) fl.findViewById(R.id.tvTitle);
		title.setText("准备更新");

		TextView view = (TextView) fl.findViewById(R.id.tvInfo);
		Button btnReg = (Button) fl.findViewById(R.id.btnReg);
		Button btnCancel = (Button) fl.findViewById(R.id.btnCancel);
		final Dialog dialog = new Dialog(mContext, R.style.dialog);

		LinearLayout llClose = (LinearLayout) fl.findViewById(R.id.llClose);
		ImageView ivClose = (ImageView) fl.findViewById(R.id.ivClose);

		llClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		if (fl.getParent() != null) {
			((ViewGroup) fl.getParent()).removeView(fl);
		}

		dialog.addContentView(fl, new LinearLayout.LayoutParams(width - 40, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Any other type leaves the info text as the layout defines it.
		if (type == 0) {
			view.setText(updateMsg);
		} else if (type == 1) {
			view.setText("新课程【" + updateMsg + "】,是否更新?");
		} else if (type == 2) {
			view.setText("【" + updateMsg + "】新版,是否更新?");
		}

		btnReg.setText("下载");
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		btnCancel.setText("以后再说");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// 下载对话框
	private void showDownloadDialog() {

		tvprogress.setText("0%");

		// 设置取消状态
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downDialog.dismiss();

				// 取消下载，删除当前
				UpdateHelper.deleteFile(ico);

				// The worker checks this flag only after writing a chunk, so one more chunk can be
				// written before it stops.
				interceptFlag = true;
			}
		});

		downDialog.show();
		// 下载文件
		downloadApk();
	}

	// 下载apk
	private void downloadApk() {

		// 下载课程图标
		if (type != 0) {
			// The icon thread runs on its own, and its result is not waited for or reported.
			new Thread(new DownIco(ico)).start();
		}

		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	// 安装APK
	private void installApk() {
		File apkfile = new File(Constant.DB_PATH + "/" + apkFile);
		if (!apkfile.exists()) {
			return;
		}

		// A package whose signature does not match this app's is deleted, not installed.
		if (!hasOwnSignature(apkfile)) {
			apkfile.delete();
			return;
		}

		// 通过Intent安装APK文件

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);

	}

	// APK签名与当前应用签名一致
	private boolean hasOwnSignature(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| own == null || own.signatures == null) {
				return false;
			}
			// Signatures are compared element by element and in order, so both lists must match
			// exactly.
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:

				// Example: ivLength 670 and progress 45 give a filled width of 301 px.
				subLength = (int) (ivLength * progress * 0.01);
				// 更新进度图片
				ivbar.removeAllViews();

				TextView ive = new TextView(mContext);

				ive.setWidth(subLength);
				ive.setHeight(3);
				ive.setBackgroundColor(mContext.getResources().getColor(R.color.progress_color));

				ivbar.addView(ive);
				tvprogress.setText(progress + "%");

				// The dialog closes at 99%, before DOWN_OVER arrives.
				if (progress >= 99) {
					if (downDialog.isShowing()) {
						downDialog.dismiss();
					}
				}

				break;

			case DOWN_OVER:
				if (type == 0) {
					installApk();
				} else if (type == 1) {
					LibDao ld = new LibDao(mContext);
					// The record is found by the same relative url the file was saved under.
					Lib lib = ld.searchByDB(url);

					lib.isdown = 1;

					ld.update(lib);

					if (hd != null) {
						hd.sendEmptyMessage(1);
					}

					// 显示
					sign(lib.name);
				} else if (type == 2) {
					LibDao ld = new LibDao(mContext);
					Lib lib = ld.searchByDB(url);

					lib.isdown = 1;
					// A database update also records the course version as the installed database
					// version.
					lib.dbversion = lib.cversion;

					ld.update(lib);

					if (hd != null) {
						hd.sendEmptyMessage(1);
					}

					// 显示
					sign(lib.name);
				}

				break;
			case DOWN_ERROR:
				if (downDialog.isShowing()) {
					downDialog.dismiss();
				}
				CommonUtil.showToask(mContext, "下载失败，请在有网络情况下重试");
				break;
			default:
				break;
			}
		};
	};

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The reported length is the divisor for every progress value.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				String files = Constant.DB_PATH + "/" + apkFile;
				// 先下载到临时文件，下载完成后才替换原有文件
				File ApkFile = new File(files + ".tmp");
				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					// Example: length 512000 and 102400 bytes read so far give progress 20.
					progress = (int) (((float) count / length) * 100);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = progress;
					if (numread <= 0) {
						// At end of stream the temp file replaces the final name before DOWN_OVER
						// is posted, so the handler sees the finished file.
						UpdateHelper.renameFile(files + ".tmp", files);
						msg.what = DOWN_OVER;
						mHandler.sendMessage(msg);
						break;
					}

					msg.what = DOWN_UPDATE;
					mHandler.sendMessage(msg);
					// Progress is posted before the chunk is written.
					fos.write(buf, 0, numread);
				} while (!interceptFlag);

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only I/O errors reach the user as DOWN_ERROR; a malformed URL is only printed.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
			// 取消或中断时删除未下载完的临时文件
			UpdateHelper.deleteFile(apkFile + ".tmp");

		}
	};

	/**
	 * 下载图标
	 */
	private class DownIco implements Runnable {
		private String ico;

		public DownIco(String ico) {
			this.ico = ico;
		}

		public void run() {
			// The icon is saved under DB_PATH with its server-relative name, through
			// UpdateHelper.downFile.
			UpdateHelper.downFile(ico);
		}

	}

}
