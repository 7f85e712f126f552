/*
 * Sends a GET or POST request with Apache HttpClient and passes the response body to a callback.
 * asyncConnect only runs syncConnect on a new thread, so both paths build the request in
 * getRequest, execute it, and read a 200 response as GBK text. The callback is called once per
 * request, with null when the status is not 200 or a protocol or I/O error was caught. The shorter
 * overloads pass a null parameter map, and each call creates its own client, so calls share no
 * state.
 */
package com.teltenor.sichuan.ctest.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpConnectionUtil{
	
public static enum HttpMethod {GET, POST }

	/**
	 * 异步连接
	 * @param url 请求地址
	 * @param method POST,GET
	 * @param callback
	 */
	public void asyncConnect(final String url, final HttpMethod method, final HttpConnectionCallback callback) {
		asyncConnect(url, null, method, callback);
	}

	/**
	 * 同步连接
	 * @param url  请求地址
	 * @param method POST,GET
	 * @param callback 回调
	 */
	public void syncConnect(String url, HttpMethod method, HttpConnectionCallback callback) {
		syncConnect(url, null, method, callback);
	}

	/**
	 * 异步连接
	 * @param url 请求地址
	 * @param parameterMap 参数
	 * @param method POST,GET
	 * @param callback 回调
	 */
	public void asyncConnect(final String url, final Map<String, String> parameterMap, final HttpMethod method, final HttpConnectionCallback callback) {

		Runnable runnable = new Runnable() {
			public void run() {
				// The callback runs on this new thread, not on the caller's thread, so callers
				// that touch UI must switch threads themselves.
				syncConnect(url, parameterMap, method, callback);
			}
		};
		// 在新线程中连接，不占用调用者的（主）线程
		new Thread(runnable).start();
	}

	/**
	 * 同步连接
	 * @param url  请求地址
	 * @param parameterMap 参数
	 * @param method POST,GET
	 * @param callback 回调
	 */
	public void syncConnect(String url, Map<String, String> parameterMap, HttpMethod method, HttpConnectionCallback callback) {
		
		String responseResult = null;
		BufferedReader br = null;
		HttpUriRequest httpRequest = null;

		try {

			HttpClient httpClient = new DefaultHttpClient();

			httpRequest = getRequest(url, parameterMap, method);
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 leaves responseResult null, which is what the callback
			// receives.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// The body is always decoded as GBK, whatever charset the server declares.
				br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "GBK"));
				StringBuilder sb = new StringBuilder();
				// readLine drops line terminators, so a body "a\nb" is passed on as "ab".
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				responseResult = sb.toString();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					
				}
			}
		}

		// This runs after both caught exceptions, so failures reach the callback as null; a
		// RuntimeException thrown by getRequest skips it.
		callback.execute(responseResult);
	}


	private HttpUriRequest getRequest(String url, Map<String, String> parameterMap,HttpMethod method){

		//HttpUriRequest定义了所有的请求类型共同的一些方法：getMethod()、getURI()和getProtocolVersion()
		HttpUriRequest request = null;
		
		//POST请求
		if (method.equals(HttpMethod.POST)) {
			
			/*根据输入数据生成HttpEntity*/
			List<NameValuePair> formParams = new ArrayList<NameValuePair>(); //构造表单数据
			// A null map posts an empty form body.
			if (parameterMap != null) {
				for (String key : parameterMap.keySet()) {
					formParams.add(new BasicNameValuePair(key, parameterMap.get(key)));
				}
			}
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(formParams);
				//UrlEncodedFormEntity根据提供的编码将参数编码为合适的格式
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage(), e);
			}

			//核心对象HttpPost
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			request = httpPost;
		}else {
			
			//url未包含参数时追加?，已含参数时追加&
			if (url.indexOf("?") < 0) {
				url += "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&";
			}
			//GET请求
			if (parameterMap != null && !parameterMap.isEmpty()) {
				for (String key : parameterMap.keySet()) {
					// Only values are URL-encoded, keys are appended as given; the one-argument
					// encode uses the platform default charset.
					url += key + "=" + URLEncoder.encode(parameterMap.get(key))+ "&";
				}
				url = url.substring(0, url.length() - 1);
			}
			
			//HttpGet类，它是HttpUriRequest接口的一个实现
			HttpGet httpGet = new HttpGet(url);
			request = httpGet;
		}
		
		return request;
	}
}
