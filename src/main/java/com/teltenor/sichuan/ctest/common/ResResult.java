/*
 * Performs a blocking GET in its constructor and fills code, count and data from the JSON reply
 * through the private callback. syncConnect calls back before it returns, so the fields are final
 * once construction ends.
 */
package com.teltenor.sichuan.ctest.common;

import com.teltenor.sichuan.ctest.http.JsonHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResResult {
	
	//响应code
	private int code = -1;
	
	//响应记录数
	private int count = -1;
	
	//响应结果
	private String data;
	
	//HttpConnection
	private HttpConnectionUtil connUtil; 
	
	public ResResult(String url){
		connUtil = new HttpConnectionUtil();
		connUtil.syncConnect(url, HttpConnectionUtil.HttpMethod.GET, new ConnCallBack());
	}
	
	public ResResult(String url,HashMap<String,String> param){
		connUtil = new HttpConnectionUtil();
		connUtil.syncConnect(url,param,
				HttpConnectionUtil.HttpMethod.GET, 
				new ConnCallBack());
	}

	public boolean isSuccessful(){
		// Both conditions are needed; the -1 defaults make a failed or empty reply report false.
		return code == 0 && count > 0;
	}
	
	public String getData(){
		return data;
	}
	
	private class ConnCallBack implements HttpConnectionCallback {

		@Override
		public void execute(String result) {

			if (result != null && !result.equals("")) {
				try {
					JSONObject obj = JsonHelper.getJson(result);

					count = obj.getInt("count");
					code = obj.getInt("code");
					// Fields are read in order, so a missing key throws after earlier ones are
					// set, e.g. count stored while code stays -1.
					data = obj.getString("data");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
