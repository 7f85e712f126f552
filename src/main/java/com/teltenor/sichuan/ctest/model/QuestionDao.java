/*
 * Posts new questions to the server and fetches paged, filtered question lists, mapping the JSON
 * fields onto Question. Both calls send form fields through HttpHelper. Adding a question checks
 * for the exact reply "1", while listing goes through ResResponse and a JSON array.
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

public class QuestionDao extends Helper {

	private Context context;

	public QuestionDao(Context context) {
		this.context = context;
		Constant.init(context);
	}

	/**
	 * 添加问题
	 * 
	 * @param question
	 */
	public boolean addQuestion(Question question) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("uid", question.uid);
		maps.put("kid", question.kindId + "");
		maps.put("tid", question.typeId + "");
		// isen is always sent as "1"; the isen field of the passed Question is not read.
		maps.put("isen", "1");
		maps.put("title", question.title);
		maps.put("info", question.info);
		try {
			String result = HttpHelper.loadString(HttpHelper.QUESTION_ADD_DIR,
					maps, "post");
			// If loadString returns null, result.equals throws and the empty catch turns that into
			// false, like any other failure.
			if (result.equals("1"))
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取问题列表
	 * 
	 * @param pageNum
	 * @param title
	 * @param lift
	 * @param uid
	 * @param tid
	 */
	public List<Question> getQuestionsByPage(String pageNum, String title,
			String lift, String uid, String tid) {
		List<Question> all = new ArrayList<Question>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("num", pageNum);
		// liftid is always sent, while title, uid and tid are added only when non-empty.
		maps.put("liftid", lift);
		if (null != title && !"".equals(title))
			maps.put("title", title);
		if (null != uid && !"".equals(uid))
			maps.put("uid", uid);
		if (null != tid && !"".equals(tid))
			maps.put("tid", tid);
		try {
			ResResponse res = HttpHelper.load(HttpHelper.QUESTION_LIST_DIR, maps, "post");
			if (res.isSuccessful()) {
				String data = res.getData();
				// A reply of "0" gives null rather than an empty list, the same as a failed
				// request.
				if (!"0".equals(data)) {
					JSONArray objs = JsonHelper.getJsonArray(data);
					for (int i = 0; i < objs.length(); i++) {
						Question question = new Question();
						JSONObject obj = objs.getJSONObject(i);
						question.id = obj.getInt("id");
						question.uid = obj.getString("uid");
						question.kindId = obj.getInt("kindId");
						question.typeId = obj.getInt("typeId");
						question.isen = obj.getInt("isen");
						question.title = obj.getString("title");
						question.info = obj.getString("info");
						// The server's agree count is stored in liftNum.
						question.liftNum = obj.getInt("agree");
						question.stime = obj.getString("stime");
						question.anum = obj.getInt("anum");
						all.add(question);
					}
					return all;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
