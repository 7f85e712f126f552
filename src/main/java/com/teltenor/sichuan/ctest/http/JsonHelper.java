/*
 * Parses a string into a JSON array or object, printing the stack trace and returning null when
 * the string is not valid JSON.
 */
package com.teltenor.sichuan.ctest.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	public static JSONArray getJsonArray(String str){
		JSONArray json = null;
		try {
			json = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static JSONObject getJson(String str){
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
