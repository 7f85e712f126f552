/*
 * Exchanges IsOpen and update records with the server through HttpHelper. addupdate posts a
 * LocalUpdate. initData downloads the open list and stores unseen bids through IsOpenDao's
 * one-argument add. addIsOpen posts one hashed record. Network and JSON errors are swallowed in
 * every method.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.http.HttpHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalInfoDao {
	private Context context;

	public LocalInfoDao(Context context) {
		this.context = context;
	}

	// 这是往服务器端添加记录
	public String addupdate(LocalUpdate lu) {
		// Returns the server's response string, or "0" when the request throws.
		String bResult = "0";
		try {
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("id", lu.id + "");
			maps.put("qq", lu.qq);
			maps.put("sp", lu.sp + "");
			bResult = HttpHelper.loadString(HttpHelper.ADD_UPDATE_DIR, maps,
					"post");
		} catch (Exception ex) {

		}
		return bResult;
	}

	// 从服务器初始化允许打开的记录
	public boolean initData() {
		boolean bResult = false;
		try {
			// The response must be a JSON object whose "data" value is itself a JSON array text,
			// read with getString and parsed again.
			String bResult1 = HttpHelper.loadString(HttpHelper.GET_OPEN_DIR,
					"post");
			JSONObject jArray = new JSONObject(bResult1);
			String dd = jArray.getString("data");
			JSONArray result_array = new JSONArray(dd);
			IsOpenDao dao = new IsOpenDao(context);
			for (int i = 0; i < result_array.length(); i++) {
				JSONObject json_data = result_array.getJSONObject(i);
				IsOpen isOpen = new IsOpen();
				isOpen.bid = json_data.getString("bid");
				// Only bids not already present are stored. A failure partway returns false but
				// keeps rows already added.
				if (!dao.isExists(isOpen.bid)) {
					isOpen.sc = json_data.getString("sc");
					dao.add(isOpen);
				}
			}
			// true is reached only after every array item has been handled.
			bResult = true;
		} catch (Exception ex) {

		}
		return bResult;
	}

	// 将允许打开的记录提交到服务器
	public void addIsOpen(IsOpen isOpen, String dbName) {
		try {
			HashMap<String, String> maps = new HashMap<String, String>();
			// Sent as "bd", this is the same salted hash IsOpenDao.add stores in its bid column.
			// sc is sent only when non-empty.
			maps.put("bd",
					DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.tea.ebook" + dbName + Constant.UNI_INFO + isOpen.bid));
			if (isOpen.sc != null && !isOpen.sc.equals(""))
				maps.put("sc", isOpen.sc);
			HttpHelper.loadString(HttpHelper.ADD_ISOPEN_DIR, maps, "post");
		} catch (Exception ex) {

		}
	}
}
