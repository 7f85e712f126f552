/*
 * Keeps a score balance and a spend flag in PreferencesManager and refreshes them from the server
 * through ResponseNetwork, whose callbacks run later on worker threads. intiBalance sets
 * init_score so that getBalance can answer from the cached total_score. Every method swallows
 * exceptions, so a failure shows only as a callback that never comes.
 */
package com.teltenor.sichuan.ctest.http;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.common.PreferencesManager;

import java.util.HashMap;

public class FileOperation {

	/**
	 * Offline, nothing is sent and resString is never called.
	 */
	public static void spend(final Context context,final String score,
			final CallbackString resString) {
		HashMap<String, String> maps = new HashMap<String, String>();

		maps.put("score", score);
		try {
			if (NetworkManager.checkNet(context)) {
				ResponseNetwork.getInstance().loadString(HttpHelper.SPEND_SCORE, maps, resString);
			} 
		} catch (Exception ignored) {
		}
	}

	/**
	 * A missing IS_SPEND value or a read error gives false.
	 */
	public static boolean isOpen(Context context){
		boolean flag = false;
		if(Constant.daysBetweenSeconds() > 0)
			return true;
		else{
			try {
				String flagstr = new PreferencesManager(context)
						.get("IS_SPEND");
				if("5".equals(flagstr))
					return true;
			} catch (Exception ignored) {
			}
		}
		return flag;
	}
	
	public static void intiIsSpend(final Context context) {
		try {
			final PreferencesManager pm = new PreferencesManager(context);
			if (NetworkManager.checkNet(context)) {
				ResponseNetwork.getInstance().loadString(HttpHelper.GET_IS_SPEND, new CallbackString() {
							public void onSuccessString(String ret) {
								pm.save("IS_SPEND",ret);
							}
						});
			} else {
				// Offline the flag becomes "1", so isOpen then depends only on the day check.
				pm.save("IS_SPEND","1");
			}
		} catch (Exception ignored) {
		}
	}
	
	public static void intiBalance(final Context context) {
		try {
			final PreferencesManager pm = new PreferencesManager(context);
			if (NetworkManager.checkNet(context)) {
				ResponseNetwork.getInstance().loadString(HttpHelper.GET_IMEI_TOTAL, new CallbackString() {
							public void onSuccessString(String ret) {
								pm.save("total_score",ret);
								pm.save("init_score",true);
							}
						});
			} else {
				// Offline, init_score is set but total_score is left unchanged.
				pm.save("init_score",true);
			}
		} catch (Exception ignored) {
		}
	}
	
	public static void getBalance(final Context context,final CallbackString resString){
		try {
			final PreferencesManager pm = new PreferencesManager(context);
			final String score = pm.get("total_score");
			// Once initialised, the cached value goes to the callback at once on the caller's
			// thread; otherwise the reply arrives on a worker thread, or never when offline.
			if(pm.getBoolean("init_score"))
				resString.onSuccessString(score);
			else{
				if(NetworkManager.checkNet(context)){
					ResponseNetwork.getInstance().loadString(HttpHelper.GET_IMEI_TOTAL, new CallbackString() {
								public void onSuccessString(String ret) {
									pm.save("total_score",ret);
									resString.onSuccessString(ret);
									// This is set after the callback, so if the callback throws,
									// the exception is dropped, init_score stays unset and the
									// next call fetches again.
									pm.save("init_score",true);
								}
							});
				}
			}
			
		} catch (Exception ignored) {
		}
	}
	
	public static void add(final String name,final String hashcode,final String size,
			final CallbackString resString) {
		HashMap<String, String> maps = new HashMap<String, String>();

		maps.put("name", name);
		maps.put("hashcode", hashcode);
		maps.put("size", size);
		// Unlike the other requests, this one has no network check.
		try {
				ResponseNetwork.getInstance().loadString(HttpHelper.OPERATION_FILE, maps, resString);
		} catch (Exception ignored) {
		}
	}
}
