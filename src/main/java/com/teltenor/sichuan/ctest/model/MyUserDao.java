/*
 * Handles account operations against the server and keeps the signed-in user in a local serialized
 * file. Each request puts form fields in a HashMap and posts them through HttpHelper. Plain-text
 * endpoints count only the exact body "1" as success, while JSON endpoints are checked with
 * ResResponse.isSuccessful. Login and registration write the resulting MyUser to
 * FileHelper.SERIALIZE_PATH_USER, isValidate reads it back, and abortUser overwrites it with null,
 * so that file is the state these calls share. Every method catches its exceptions and turns them
 * into 0, false or null.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.FileHelper;
import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.JsonHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUserDao extends HttpHelper {

	private Context context;

	public MyUserDao(Context context) {
		this.context = context;
		Constant.init(context);
	}

	/**
	 * 退出
	 */
	public boolean abortUser() {
		try {
			// Writing null over the stored user makes later isValidate calls return null, which is
			// how sign-out is represented.
			FileHelper.Serialize(FileHelper.SERIALIZE_PATH_USER, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 验证某项值是否已存在，存在返回 1
	 * 
	 * @param type
	 * @param value
	 */
	public int isExists(String type, String value) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("op", type);
		maps.put("value", value);
		try {
			String result = HttpHelper.loadString(HttpHelper.USER_EXISTS_DIR,
					maps, "post");
			// Any other reply, and any exception from the request, falls through to 0.
			if ("1".equals(result)) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 验证旧密码，正确返回 1
	 * 
	 * @param uid
	 * @param old
	 */
	public int isOld(String uid, String old) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("muid", uid);
		// The old password is hashed with DesUtil.MD5 before sending, the same way addUser sends
		// the password.
		maps.put("old", DesUtil.MD5(old));
		try {
			String result = HttpHelper.loadString(HttpHelper.IS_OLD_DIR, maps,
					"post");
			if ("1".equals(result)) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 添加用户
	 * 
	 * @param user
	 */
	public boolean addUser(MyUser user) {
		HashMap<String, String> maps = new HashMap<String, String>();
		// muid is sent only for a user that already has a nonzero id; a new user with id 0 omits
		// it.
		if (user.id != 0) {
			maps.put("muid", user.id + "");
		}
		maps.put("id", user.loginId);
		maps.put("name", user.nichen);
		maps.put("pwd", DesUtil.MD5(user.loginPwd));
		maps.put("imei", user.imei);
		try {
			String result = HttpHelper.loadString(HttpHelper.REG_DIR, maps,
					"post");
			// Only the reply "1" stores the user locally and returns true; "0", any other body or
			// an exception all give false.
			if ("0".equals(result))
				return false;
			if ("1".equals(result)) {
				if (null != user && user.id != 0) {

					FileHelper.Serialize(FileHelper.SERIALIZE_PATH_USER, user);
				} else {
					FileHelper.Serialize(FileHelper.SERIALIZE_PATH_USER, user);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断用户身份
	 * 
	 * @param loginId
	 * @param loginPwd
	 * @param imei
	 */
	public MyUser isValid(String loginId, String loginPwd, String imei) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("id", loginId);
		// The password is sent as given; unlike addUser and isOld, no DesUtil.MD5 is applied here.
		maps.put("pwd", loginPwd);
		maps.put("imei", imei);
		try {
			ResResponse res = HttpHelper.load(HttpHelper.LOGIN_DIR, maps,
					"post");
			if (res.isSuccessful()) {
				JSONObject obj = JsonHelper.getJson(res.getData());
				MyUser user = new MyUser();
				user.loginId = loginId;
				user.loginPwd = loginPwd;
				user.imei = imei;
				user.lastTime = Constant.SimpleDate(new Date());
				// getInt and getString throw when a key is missing, so such a reply ends in the
				// catch and nothing is serialized, because Serialize runs only after every field
				// is read.
				user.id = obj.getInt("id");
				user.nichen = obj.getString("name");
				user.tel = obj.getString("tel");
				user.email = obj.getString("email");
				user.sex = obj.getString("sex");
				user.qq = obj.getString("qq");
				FileHelper.Serialize(FileHelper.SERIALIZE_PATH_USER, user);
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 验证用户
	 */
	public MyUser isValidate(Context context) {
		try {
			MyUser user = (MyUser) FileHelper
					.DeSerialize(FileHelper.SERIALIZE_PATH_USER);
			// Both loginId and loginPwd must be present; a file holding null after abortUser, or a
			// user missing either field, gives null.
			if (null != user && user.loginId != null && user.loginPwd != null)
				return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 提交用户关系，成功返回 true
	 * 
	 * @param uid
	 * @param chk
	 * @param friend
	 */
	public boolean AddAbout(String uid, String chk, String friend) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("uid", uid);
		maps.put("chk", chk);
		maps.put("friend", friend);
		// Exceptions here are swallowed without logging, so to the caller a failed request looks
		// the same as a reply other than "1".
		try {
			String result = HttpHelper.loadString(HttpHelper.USER_ABOUT_DIR,
					maps, "post");
			if ("1".equals(result)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取用户
	 * 
	 * @param pageNum
	 */
	public List<MyUser> getMyUsersByPage(int pageNum, String uid, String login) {
		List<MyUser> all = new ArrayList<MyUser>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("num", pageNum + "");
		maps.put("uid", uid);
		// login is added only when non-empty, so an empty string behaves like no filter.
		if (null != login && !"".equals(login)) {
			maps.put("login", login);
		}
		try {
			ResResponse res = HttpHelper.load(HttpHelper.USER_SEARCH_DIR,
					maps, "post");
			if (res.isSuccessful()) {
				String data = res.getData();
				// A data value of "0" leads to null rather than an empty list, the same result as
				// a failed request, so callers must check for null.
				if (!"0".equals(data)) {
					JSONArray objs = JsonHelper.getJsonArray(data);
					for (int i = 0; i < objs.length(); i++) {
						MyUser user = new MyUser();
						JSONObject obj = objs.getJSONObject(i);
						user.id = obj.getInt("id");
						user.loginId = obj.getString("lid");
						user.nichen = obj.getString("name");
						user.isAbout = obj.getInt("isabout");
						all.add(user);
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
