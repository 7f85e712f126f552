/*
 * Stores a day string and a comma-separated list of ids for that day in the "today_focus"
 * preferences file. setTodayTime compares the given string with the stored one: an absent or
 * different value saves the new one and resets the list to the single id; an equal value appends
 * ",id".
 */
package com.teltenor.sichuan.ctest.common;

import android.content.Context;
import android.content.SharedPreferences;

public class TodaySharedDeal {
	public SharedPreferences shared;

	public TodaySharedDeal(Context context) {
		shared = context.getSharedPreferences("today_focus",0);
	}

	public SharedPreferences getShared() {
		return shared;
	}

	public void setShared(SharedPreferences shared) {
		this.shared = shared;
	}
	
	//当天的更新
	public void setTodayTime(String nowTime,int id) {
		
		// Example: stored "d1" with list "3"; a call ("d1", 5) gives "3,5", then ("d2", 7) stores
		// "d2" and list "7".
		if (getTodayTime() != null) {
			//比较时间是否是今天
			boolean todayFlga = getTodayTime().equals(nowTime);
			if (!todayFlga) {
				//更新 获取时间 变为当天时间
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("today_time", nowTime);
				editor.commit();
				
				//当天关注课程更新
				setTodayFocus(null);
				setTodayFocus(id+"");
			}else {
				//当天课程继续添加
				String todayFocus = getTodayFocus();
				todayFocus += "," + id;
				setTodayFocus(todayFocus);
			}
		}else {
			//更新 获取时间 变为当天时间
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("today_time", nowTime);
			editor.commit();
			
			//当天关注课程更新
			setTodayFocus(null);
			setTodayFocus(id+"");
		}
	}
	
	//设置当天关注课程
	public void setTodayFocus(String str) {
		SharedPreferences.Editor editor = shared.edit();
		// commit writes synchronously, so getTodayFocus sees the value right after this returns.
		editor.putString("today_focus", str);
		editor.commit();
	}
	
	public String getTodayTime() {
		return shared.getString("today_time", null);
	}
	
	public String getTodayFocus() {
		return shared.getString("today_focus", null);
	}
		
}
