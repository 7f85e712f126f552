/*
 * Fetches news from the server through HttpHelper and turns the JSON replies into News objects.
 * The list calls read id, title, stime and source for each array element, and only getNewById also
 * fills detail. Failures, such as an unsuccessful response or a missing JSON key, are printed and
 * give null, or 0 for the count.
 */
package com.teltenor.sichuan.ctest.model;

import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDao {
	public List<News> getNews(int pageNum, int pageSize) {
		try {
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("num", pageNum + "");
			maps.put("size", pageSize + "");
			ResResponse res = HttpHelper.load(HttpHelper.GET_NEWS_DIR, maps,
					"post");
			if (res.isSuccessful()) {
				List<News> list = new ArrayList<News>();
				// The reply data is parsed as a JSON array; an empty array gives an empty list,
				// not null.
				JSONArray array = new JSONArray(res.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					News news = new News();
					news.id = obj.getInt("id");
					news.title = obj.getString("title");
					news.stime = obj.getString("stime");
					news.source = obj.getString("source");
					list.add(news);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public List<News> getFocusNews() {
		try {
			// This load overload is called with no form fields.
			ResResponse res = HttpHelper.load(HttpHelper.GET_FOCUS_NEWS);
			if (res.isSuccessful()) {
				List<News> list = new ArrayList<News>();
				JSONArray array = new JSONArray(res.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					News news = new News();
					news.id = obj.getInt("id");
					news.title = obj.getString("title");
					news.stime = obj.getString("stime");
					news.source = obj.getString("source");
					list.add(news);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public int getNewTotal(String ctime){
		int result=0;
		try {
			HashMap<String, String> maps=new HashMap<String, String>();
			maps.put("ctime", ctime);
			
			String res=HttpHelper.loadString(HttpHelper.GET_NEWS_TOTAL,maps, "post");
			// Integer.valueOf throws on a null or non-numeric reply, which leaves result at 0; a
			// reply of "12" yields 12.
			result=Integer.valueOf(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public News getNewById(int id, int num) {
		try {
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("id", id + "");
			maps.put("num", num + "");
			ResResponse res = HttpHelper.load(HttpHelper.GET_NEWS_ONE_DIR,
					maps, "post");
			if (res.isSuccessful()) {
				// The single item arrives as one JSON object rather than an array, and only here
				// is detail copied.
				JSONObject obj = new JSONObject(res.getData());
				News news = new News();
				news.id = obj.getInt("id");
				news.title = obj.getString("title");
				news.stime = obj.getString("stime");
				news.detail = obj.getString("detail");
				news.source = obj.getString("source");
				return news;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
