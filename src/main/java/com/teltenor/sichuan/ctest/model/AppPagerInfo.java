/*
 * Asks the server for page counts of several question and answer lists. Each method posts only the
 * filters it was given and reads the whole reply as an integer. A single lazily created instance
 * is shared.
 */
package com.teltenor.sichuan.ctest.model;

import com.teltenor.sichuan.ctest.http.HttpHelper;

import java.util.HashMap;

/**
 * 分页信息
 */
public class AppPagerInfo {

	private static AppPagerInfo info;
	
	private AppPagerInfo(){}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AppPagerInfo getInstance(){
		if(info == null)
			info = new AppPagerInfo();
		return info;
	}
	
/* 可作自由问答的页数 */
	public int getQuestionMax(String uid, String title, String tid){
		int num = 0;
		try{
			HashMap<String, String> maps = null;
			maps = new HashMap<String, String>();
			// Null or empty filters are left out of the request; for example, title "" with uid
			// "u1" sends only uid.
			if(title != null && !"".equals(title))
				maps.put("title", title);
			if(uid != null && !"".equals(uid))
				maps.put("uid", uid);
			if(tid != null && !"".equals(tid))
				maps.put("tid", tid);
			String sc = HttpHelper.loadString(HttpHelper.LIST_QUESTION_MAX_DIR, maps, "post");
			// A non-numeric reply or a failed request is caught and leaves the count at 0.
			num = Integer.valueOf(sc);
		} catch(Exception e) {e.printStackTrace();}
		
		return num;
	}

/* 我关注问题的页数 */
	public int getAnswerByUidMax(String uid){
		int num = 0;
		try{
			HashMap<String, String> maps = null;
			maps = new HashMap<String, String>();

			if(uid != null && !"".equals(uid))
				maps.put("uid", uid);
			
			String sc = HttpHelper.loadString(HttpHelper.LIST_ANSWER_BY_UID_MAX_DIR, maps, "post");
			num = Integer.valueOf(sc);
		} catch(Exception e) {e.printStackTrace();}
		
		return num;
	}
	
/* 我关注话题的页数 */
	public int getAnswerByAidMax(int aid){
		int num = 0;
		try{
			HashMap<String, String> maps = null;
			maps = new HashMap<String, String>();

			// Here 0 means no aid filter, so the request goes out with no parameters.
			if(aid != 0)
				maps.put("aid", aid + "");
			
			String sc = HttpHelper.loadString(HttpHelper.LIST_ANSWER_BY_AID_MAX_DIR, maps, "post");
			num = Integer.valueOf(sc);
		} catch(Exception e) {e.printStackTrace();}
		
		return num;
	}
	
/* 保存或关注问题的页数 */
	public int getAnswerIfSaveMax(String uid){
		int num = 0;
		try{
			HashMap<String, String> maps = null;
			maps = new HashMap<String, String>();

			if(uid != null && !"".equals(uid))
				maps.put("uid", uid);
			
			String sc = HttpHelper.loadString(HttpHelper.LIST_ANSWER_IF_SAVE_MAX_DIR, maps, "post");
			num = Integer.valueOf(sc);
		} catch(Exception e) {e.printStackTrace();}
		
		return num;
	}
}
