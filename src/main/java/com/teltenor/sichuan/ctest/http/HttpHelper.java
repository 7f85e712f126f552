/*
 * Sends blocking HTTP requests with Apache HttpClient and returns either the parsed JSON envelope
 * (load) or the raw body text (loadString). The short overloads fill in defaults: a new
 * DefaultHttpClient with the timeouts from getHttpParams, POST as the method, or the base URL. All
 * of them end in the two four-argument methods, which build the parameters, add the "m" value and
 * the uni, client and bookid headers, execute the request and read the body. These calls block the
 * current thread, so ResponseNetwork runs them on worker threads.
 */
package com.teltenor.sichuan.ctest.http;

import com.teltenor.sichuan.ctest.common.Constant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

	public final static String METHOD_GET = "get";
	public final static String METHOD_POST = "post";

	public static final String SUCESS_CODE = "200";

	/**
	 * Values are in milliseconds: REQUEST_TIMEOUT limits connecting and RESPONSE_TIMEOUT limits
	 * waiting for data, and getHttpParams applies both.
	 */
	public static final int REQUEST_TIMEOUT = 4000;
	public static final int RESPONSE_TIMEOUT = 8000;

	/**
	 * BASE_URL is not final, but the endpoint constants below are built from getBaseUrl() once,
	 * when the class loads. Changing BASE_URL or PORT later therefore only affects requests made
	 * with a null url.
	 */
	public static String BASE_URL = "http://www.edu-portal.example";
	public static String PORT = "80";

	/**
	 * Each endpoint is the base URL, a colon, the port, a slash and a path; with port 80, for
	 * example, LOGIN_DIR ends in ":80/client/login.ashx".
	 */
	public final static String LOGIN_DIR = getBaseUrl() + "client/login.ashx";

	public final static String REG_DIR = getBaseUrl() + "client/register.ashx";

	public final static String USER_EXISTS_DIR = getBaseUrl()
			+ "client/userexists.ashx";

	public final static String QUESTION_ADD_DIR = getBaseUrl()
			+ "client/addquestion.ashx";

	public final static String QUESTION_LIST_DIR = getBaseUrl()
			+ "client/listquestions.ashx";

	public final static String USER_SEARCH_DIR = getBaseUrl()
			+ "client/searchusers.ashx";

	public final static String USER_ABOUT_DIR = getBaseUrl()
			+ "client/addabout.ashx";

	public final static String ANSWER_QUESTION_DIR = getBaseUrl()
			+ "client/answerquestion.ashx";

	public final static String SEND_LIFT_DIR = getBaseUrl()
			+ "client/sendlift.ashx";

	public final static String USER_MENU_DIR = getBaseUrl()
			+ "client/usermenu.ashx";

	public final static String ANSWER_BY_AID_DIR = getBaseUrl()
			+ "client/listanswerbyaid.ashx";

	public final static String ANSWER_BY_UID_DIR = getBaseUrl()
			+ "client/listanswerbyuid.ashx";

	public final static String SAVE_ANSWER_DIR = getBaseUrl()
			+ "client/saveanswer.ashx";

	public final static String ANSWER_LIST_SAVE_DIR = getBaseUrl()
			+ "client/listanswerifsave.ashx";

	public final static String ADD_LOG_DIR = getBaseUrl()
			+ "client/addlog.ashx";

	public final static String LIST_QUESTION_MAX_DIR = getBaseUrl()
			+ "client/listquestionmax.ashx";
	
	public final static String LIST_ANSWER_BY_UID_MAX_DIR = getBaseUrl()
			+ "client/listanswerbyuidmax.ashx";
	
	public final static String LIST_ANSWER_BY_AID_MAX_DIR = getBaseUrl()
			+ "client/listanswerbyaidmax.ashx";
	
	public final static String LIST_ANSWER_IF_SAVE_MAX_DIR = getBaseUrl()
			+ "client/listanswerifsavemax.ashx";
	
	public final static String ADD_SAVE_DIR = getBaseUrl()
			+ "client/addsave.ashx";
	
	public final static String SHOW_INFO_DIR = getBaseUrl()
			+ "client/showinfo.ashx";
	
	public final static String ADD_UPDATE_DIR = getBaseUrl()
			+ "client/addupdate.ashx";
	
	public final static String GET_INIT_DIR = getBaseUrl()
			+ "client/getinit.ashx";
	
	public final static String IS_OLD_DIR = getBaseUrl()
			+ "client/isoldpwd.ashx";
	public final static String LIST_SHOP_DIR = getBaseUrl()
			+ "client/listshops.ashx";
	
	public final static String ADD_ISOPEN_DIR = getBaseUrl()
			+ "client/addisopen.ashx";
	
	public final static String GET_OPEN_DIR = getBaseUrl()
			+ "client/getopen.ashx";
	
	public final static String GET_NEWS_DIR = getBaseUrl()
			+ "client/getnews.ashx";
	
	public final static String GET_NEWS_ONE_DIR = getBaseUrl()
			+ "client/getonenew.ashx";
	
	public final static String GET_NEWS_TOTAL = getBaseUrl()
			+ "client/gettotalnews.ashx";
	
	public final static String GET_FOCUS_NEWS = getBaseUrl()
			+ "client/getfocusnews.ashx";
	
	public final static String GET_IMEI_TOTAL = getBaseUrl()
			+ "client/gettotalscore.ashx";
	
	public final static String GET_IS_SPEND = getBaseUrl()
			+ "client/getisspend.ashx";

	public final static String OPERATION_FILE = getBaseUrl()
			+ "client/operationfile.ashx";

	public final static String SPEND_SCORE = getBaseUrl()
			+ "client/spendscore.ashx";

	/**
	 * Builds new parameters on each call, so every client made through the overloads gets its own
	 * instance.
	 */
	public static final BasicHttpParams getHttpParams() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, RESPONSE_TIMEOUT);
		return params;
	}

	private static HttpResponse httpresponse = null;

	public static HttpResponse getLastHtttpResponse() {
		return httpresponse;
	}

	/**
	 * The null map becomes an empty one in the four-argument method, so only the "m" value is
	 * sent.
	 */
	public static ResResponse load(String url) throws Exception {
		return load(url, null, METHOD_POST);
	}

	public static ResResponse load(String url, HashMap<String, String> maps)
			throws Exception {
		return load(new DefaultHttpClient(getHttpParams()), url, METHOD_POST,
				maps);
	}
	
	/**
	 * With no url, the request goes to the base URL itself.
	 */
	public static ResResponse load(HashMap<String, String> maps)
			throws Exception {
		return load(new DefaultHttpClient(getHttpParams()), null, METHOD_POST,
				maps);
	}
	
	public static ResResponse load(HashMap<String, String> maps,String method)
			throws Exception {
		return load(new DefaultHttpClient(getHttpParams()), null, method,
				maps);
	}

	public static ResResponse load(String url, HashMap<String, String> maps,
			String method) throws Exception {
		return load(new DefaultHttpClient(getHttpParams()), url, method, maps);
	}

	/**
	 * Blocks until the response arrives. The caller's map is modified because "m" is put into it,
	 * so a reused map keeps that entry.
	 */
	public static ResResponse load(HttpClient httpclient, String url,
			String method, HashMap<String, String> maps) throws Exception {
		InputStream is = null;
		String httpUrl = getBaseUrl();
		// 未给出地址时，GET与POST都用基础地址
		if (url == null) {
			url = httpUrl;
		}
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		HttpResponse httpresponse = null;
		Date dt = new Date();
		// Creating a map here means the "m" entry below is always added.
		if (maps == null) {
			maps = new HashMap<String, String>();
		}
		int s = dt.getSeconds();
		if (s < 10) {
			s = 11 + s;
		}
		// Overwrites any "m" the caller put in the map.
		maps.put("m", URLEncoder.encode(Constant.UNI_INFO));
		if (maps != null) {
			// For GET, every pair is appended as given after "?&": {a=1} gives url?&a=1&m=...,
			// with HashMap order deciding the sequence.
			httpUrl = url + "?";
			for (Map.Entry<String, String> m : maps.entrySet()) {
				nvp.add(new BasicNameValuePair(m.getKey(), m.getValue()));
				httpUrl = httpUrl + "&" + m.getKey() + "=" + m.getValue();
			}
		}
		// Methods are compared by reference to METHOD_GET and METHOD_POST. A method matching
		// neither sends nothing, and the method returns null.
		if (method == METHOD_GET) {
			HttpGet httpGet = new HttpGet(httpUrl);
			httpGet.setHeader("uni", Constant.UNI_INFO);
			httpGet.setHeader("client", "android");
			httpGet.setHeader("bookid", Constant.BOOK_ID);
			httpresponse = httpclient.execute(httpGet);
		} else if (method == METHOD_POST) {
			// POST goes to the bare url and carries the pairs as a UTF-8 form body instead of a
			// query string.
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("uni", Constant.UNI_INFO);
			httppost.setHeader("client", "android");
			httppost.setHeader("bookid", Constant.BOOK_ID);
			httppost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
			httpresponse = httpclient.execute(httppost);
		}
		ResResponse response = null;
		if (httpresponse != null) {
			HttpEntity httpentity = httpresponse.getEntity();
			if (httpentity != null) {
				is = httpentity.getContent();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			// Only the first line of the body is parsed, so the server's JSON must fit on one
			// line.
			String json = reader.readLine();
			// A body that is not a JSON object throws JSONException out of the method, unlike the
			// field reads below.
			JSONObject ret = new JSONObject(json);
			response = new ResResponse();
			// Fields are read in order. When one is missing or has the wrong type, it and the ones
			// after it keep their defaults of 0, 0 and null.
			try {
				response.count = ret.getInt("count");
				response.code = ret.getInt("code");
				response.data = ret.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return response;
	}
	
	public static String loadString(String url) throws Exception {
		return loadString(url, null, METHOD_POST);
	}

	public static String loadString(HashMap<String, String> maps)
			throws Exception {
		return loadString(new DefaultHttpClient(getHttpParams()), null,
				METHOD_POST, maps);
	}

	public static String loadString(HashMap<String, String> maps, String method)
			throws Exception {
		return loadString(new DefaultHttpClient(getHttpParams()), null, method,
				maps);
	}
	
	public static String loadString(String url, String method) throws Exception {
		return loadString(url, null, method);
	}

	public static String loadString(String url, HashMap<String, String> maps)
			throws Exception {
		return loadString(new DefaultHttpClient(getHttpParams()), url,
				METHOD_POST, maps);
	}

	public static String loadString(String url, HashMap<String, String> maps,
			String method) throws Exception {
		return loadString(new DefaultHttpClient(getHttpParams()), url, method,
				maps);
	}

	/**
	 * Builds the request the same way as load, but returns every line of the body joined with the
	 * line breaks removed; lines "{a" and "}" give "{a}".
	 */
	public static String loadString(HttpClient httpclient, String url,
			String method, HashMap<String, String> maps) throws Exception {
		InputStream is = null;
		String httpUrl = getBaseUrl();
		// 未给出地址时，GET与POST都用基础地址
		if (url == null) {
			url = httpUrl;
		}
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		HttpResponse httpresponse = null;
		Date dt = new Date();
		if (maps == null) {
			maps = new HashMap<String, String>();
		}
		int s = dt.getSeconds();
		if (s < 10) {
			s = 11 + s;
		}
		maps.put("m", URLEncoder.encode(Constant.UNI_INFO));
		if (maps != null) {
			httpUrl = url + "?";
			for (Map.Entry<String, String> m : maps.entrySet()) {
				nvp.add(new BasicNameValuePair(m.getKey(), m.getValue()));
				httpUrl = httpUrl + "&" + m.getKey() + "=" + m.getValue();
			}
		}
		if (method == METHOD_GET) {
			HttpGet httpGet = new HttpGet(httpUrl);
			httpGet.setHeader("uni", Constant.UNI_INFO);
			httpGet.setHeader("client", "android");
			httpGet.setHeader("bookid", Constant.BOOK_ID);
			httpresponse = httpclient.execute(httpGet);
		} else if (method == METHOD_POST) {
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("uni", Constant.UNI_INFO);
			httppost.setHeader("client", "android");
			httppost.setHeader("bookid", Constant.BOOK_ID);
			httppost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
			httpresponse = httpclient.execute(httppost);
		}
		if (httpresponse != null) {
			HttpEntity httpentity = httpresponse.getEntity();
			if (httpentity != null) {
				is = httpentity.getContent();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String l = reader.readLine();
			StringBuffer sb = new StringBuffer();
			// readLine returns null at the end of the stream, which ends the loop; an empty body
			// gives an empty string.
			while (l != null) {
				sb.append(l);
				l = reader.readLine();
			}
			return sb.toString();
		} else {
			// Reached only when the method was neither METHOD_GET nor METHOD_POST.
			return null;
		}

	}

	/**
	 * Adds the port and a trailing slash, so paths are appended without a leading slash.
	 */
	public static String getBaseUrl() {
		return BASE_URL + ":" + PORT + "/";
	}
}
