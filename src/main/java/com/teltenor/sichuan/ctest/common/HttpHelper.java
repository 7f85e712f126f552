/*
 * Static shortcuts: getResponse builds a ResResult, which does a blocking GET in its constructor,
 * and getUrl opens an input stream to a URL, returning null on any failure.
 */
package com.teltenor.sichuan.ctest.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpHelper {
	
	public static ResResult getResponse(String url){
		return new ResResult(url);
	}
	
	public static ResResult getResponse(String url,HashMap<String,String> param){
		return new ResResult(url,param);
	}

	public static InputStream getUrl(String strUrl) {
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
		}catch(Exception ex) {
			
		}

		return is;
	}
	
}
