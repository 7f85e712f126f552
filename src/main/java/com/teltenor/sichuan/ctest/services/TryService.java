/*
 * Scans the Constant.DOWN_PATH folder in a background loop while Constant.URUN holds, checking
 * that each file there reads as a complete archive. The check uses CNZipInputStream with GB2312
 * entry names and runs only while NetworkManager.checkNet reports a connection. A file that passes
 * and is not yet in FileCacheDao goes to the main-thread Handler as message 1, carrying its
 * absolute path, followed by a two-second pause. The handler reports the file's name and size
 * through FileOperation.add. On a "1" reply it adds 6 to the saved total_score, records the file
 * so later scans skip it, and broadcasts com.android.sendbroad with a message. The context and pm
 * fields come from onCreate.
 */
package com.teltenor.sichuan.ctest.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.FileHelper;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;
import com.teltenor.sichuan.ctest.model.FileCache;
import com.teltenor.sichuan.ctest.model.FileCacheDao;
import com.ixmelio.cc.CNZip.CNZipInputStream;
import com.ixmelio.cc.CNZip.ZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class TryService extends Service {
	
	private Context context;
	private PreferencesManager pm;
	
	/**
	 * The scan thread uses this instance to skip files already recorded; the reply callback
	 * creates its own.
	 */
	FileCacheDao dao = new FileCacheDao();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate(){
		super.onCreate();
		context = getApplicationContext();
		pm = new PreferencesManager(context);
	}

	@SuppressLint("HandlerLeak") private Handler hd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					String filename = (String) msg.obj;
					try {
						final String name = FileHelper.getFileName(filename);
						final long size = FileHelper.getFileSize(filename);
						// The same fixed string is sent as the hash and later saved as
						// cache.hashcode; the size goes out as a decimal string.
						FileOperation.add(name, "111111", size + "", new CallbackString() {
							@Override
							public void onSuccessString(String result) {
								// Only the reply "1" counts. Any other reply, or an exception from
								// getFileName or getFileSize, leaves score, cache and broadcast
								// untouched.
								if("1".equals(result)){
									String score = pm.get("total_score");
									try {
										// A stored "10" becomes "16". A missing or non-numeric
										// score makes valueOf throw, so the score stays as it was,
										// but the file is still recorded and the broadcast still
										// sent.
										int sc = Integer.valueOf(score);
										sc = sc + 6;
										pm.save("total_score", sc + "");
									} catch (Exception e) {}
									// record the file so it is not reported again
									FileCacheDao dao = new FileCacheDao();
									// The check is repeated because a later scan can queue the
									// same file again before this reply arrives.
									if(!dao.isDownFile(name)){
										FileCache cache = new FileCache();
										cache.name = name;
										cache.hashcode = "111111";
										cache.size = size + "";
										dao.addFile(cache);
									}
									Intent intent = new Intent("com.android.sendbroad");
									String msg = "\u83b7\u53d6\u7231\u5fc3\u6210\u529f";
									intent.putExtra("msg", msg);
									context.sendBroadcast(intent);
								}
							}
						});
					} catch (Exception e) {}
					
					break;
			}
		}
	};
	
	public void onStart(Intent intent,int startId){
		// Each start request launches another scanning thread; it uses the context set in
		// onCreate.
		Thread thread = new Thread(new UpdateThread(context));
		thread.start();
	}
	
	
	private class UpdateThread implements Runnable{

		private Context context;
		
		public UpdateThread(Context context){
			this.context = context;
		}
		
		@Override
		public void run() {
			@SuppressWarnings("unused")
			HashMap<String, ZipEntry> entries = new HashMap<String, ZipEntry>();
			String name = null;
			while(Constant.URUN){
				File file = new File(Constant.DOWN_PATH);
				if(file.isDirectory()){
					File [] files = file.listFiles();
					if(files != null){
						for(File filename:files){
							// Without a connection, the file is skipped unread. When no file needs
							// work, the scan repeats at once with no pause.
							if(!NetworkManager.checkNet(context)){
								continue;
							}
							boolean entryFlag = false;
							boolean finishFlag = false;
							boolean successFlag = true;
							String dest_filename = filename.getAbsolutePath();
							InputStream in = null;
							// read the whole archive to check that it is a complete zip file
							try {
								name = FileHelper.getFileName(dest_filename);
								
								in = new FileInputStream(dest_filename);
								// GB2312 is the charset used to decode entry names.
								CNZipInputStream zin = new CNZipInputStream(in,"GB2312");
								ZipEntry entry = null;
								int BUFFER_SIZE  = 0x1000;
								byte [] buffer = new byte[BUFFER_SIZE];
								while ((entry = zin.getNextEntry()) != null) {
									entryFlag = true;
									if (entry.isDirectory()) {}
									else {
										// Draining every entry forces full decompression, so a
										// truncated or corrupt entry throws here and the file does
										// not pass.
										while(zin.read(buffer) != -1) {}
									}
								}
								zin.close();
								finishFlag = true;
							} catch (Exception e) {
								successFlag = false;
								// a damaged archive throws before zin.close(), so its file is closed here
								try {
									if (in != null) {
										in.close();
									}
								} catch (Exception err) {}
							}
							
							// entryFlag rejects a stream that ends without yielding any entry;
							// finishFlag and successFlag reject any exception thrown while
							// reading.
							boolean flag = entryFlag && finishFlag && successFlag;
							if(flag){
								// The two-second pause follows only a file that was queued, not
								// files that were skipped.
								if(!dao.isDownFile(name)){
									Message ms = new Message();
									ms.what = 1;
									ms.obj = filename.getAbsolutePath();
									hd.sendMessage(ms);
									try {
										Thread.sleep(2000);
									} catch (Exception e) {}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void onDestroy(){
		// Clearing the shared flag ends every scanning thread after its current pass through the
		// folder.
		Constant.URUN = false;
		super.onDestroy();
	}
}
