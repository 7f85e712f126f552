/*
 * Sends answers to the server and loads pages of them back through HttpHelper posts, mapping each
 * JSON object into an AnswerQuestion. Both list loaders parse the same fields in the same way.
 * Both return null rather than an empty list when there is nothing to show, so callers must check
 * for null. Constant.init runs in the constructor, before any request is made.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.JsonHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerQuestionDao extends Helper{

	private Context context;
	
	public AnswerQuestionDao(Context context){
		this.context = context;
		Constant.init(context);
	}
	
	/**
	 * Posts the answer with isen fixed to 1, whatever the object holds. The result is true only
	 * when the reply body is exactly "1"; any exception leaves it false.
	 */
	public boolean addAnswerQuestion(AnswerQuestion answer){
		boolean is = false;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("uid", answer.uid);
		maps.put("aid", answer.aid + "");
		maps.put("isen", "1");
		maps.put("title", answer.title);
		maps.put("info", answer.info);
		try{
			String res = HttpHelper.loadString(HttpHelper.ANSWER_QUESTION_DIR, maps, "post");
			if(res.equals("1"))
				is = true;
		} catch(Exception e){}
		
		return is;
	}
	
	public List<AnswerQuestion> getAnswersByPageUid(String num, String uid){
		List<AnswerQuestion> all = new ArrayList<AnswerQuestion>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("num", num);
		maps.put("uid", uid);
		try{
			// A failed response, a "0" body, an empty array or any parse error all end at the
			// final return null; for example, a body of "[]" yields no rows and so returns null.
			ResResponse res = HttpHelper.load(HttpHelper.ANSWER_BY_UID_DIR, maps, "post");
			if(res.isSuccessful()){
				String data = res.getData();
				// "0" means no answers
				if(!"0".equals(data)){
					JSONArray objs = JsonHelper.getJsonArray(data);
					for(int i = 0; i < objs.length(); i++){
						AnswerQuestion q = new AnswerQuestion();
						JSONObject obj = objs.getJSONObject(i);
						q.id = obj.getInt("id");
						q.uid = obj.getString("uid");
						q.aid = obj.getInt("aid");
						q.isen = obj.getInt("isen");
						q.title = obj.getString("title");
						q.info = obj.getString("info");
						q.agree = obj.getInt("agree");
						q.stime = obj.getString("stime");
						// The server names this field save, not isSave.
						q.isSave = obj.getInt("save");
						all.add(q);
					}
					if(all != null && all.size() > 0)
						return all;
				}
			}
		} catch(Exception ex){ex.printStackTrace();}
		
		return null;
	}
	
	public List<AnswerQuestion> getAnswersByPageAid(String num, String aid, String cuid){
		List<AnswerQuestion> all = new ArrayList<AnswerQuestion>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("num", num);
		maps.put("aid", aid);
		try {
			// The request carries num and aid, and the reply is parsed the same way as in
			// getAnswersByPageUid.
			ResResponse res = HttpHelper.load(HttpHelper.ANSWER_BY_AID_DIR, maps, "post");
			if(res.isSuccessful()){
				String data = res.getData();
				// "0" means no answers
				if(!"0".equals(data)){
					JSONArray objs = JsonHelper.getJsonArray(data);
					for(int i = 0; i < objs.length(); i++){
						AnswerQuestion q = new AnswerQuestion();
						JSONObject obj = objs.getJSONObject(i);
						q.id = obj.getInt("id");
						q.uid = obj.getString("uid");
						q.aid = obj.getInt("aid");
						q.isen = obj.getInt("isen");
						q.title = obj.getString("title");
						q.info = obj.getString("info");
						q.agree = obj.getInt("agree");
						q.stime = obj.getString("stime");
						q.isSave = obj.getInt("save");
						all.add(q);
					}
					if(all != null && all.size() > 0)
						return all;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		
		return null;
	}
}
