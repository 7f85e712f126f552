/*
 * Runs HttpHelper requests asynchronously. Each call starts a new Thread whose Runnable performs
 * the blocking request and hands the result to a callback on that thread, never on the calling
 * one. ResponseThread delivers a parsed ResResponse to a CallbackResponse, and StringThread
 * delivers the body text to a CallbackString. The overloads supply the same defaults as
 * HttpHelper: a new client with its timeouts, POST, or the base URL when no url is given.
 */
package com.teltenor.sichuan.ctest.http;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResponseNetwork {
	
/**
 * Created on the first getInstance call. It keeps no request state, because every call passes its
 * data to a new thread.
 */
public static ResponseNetwork request;
	
	private ResponseNetwork(){
		
	}
	 
	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public synchronized static ResponseNetwork getInstance(){
		if (request == null){
			request = new ResponseNetwork();
		}
		return request;
	}
	public void load(HashMap<String, String> maps,CallbackResponse response)throws Exception{
		load(new DefaultHttpClient(HttpHelper.getHttpParams()), null, HttpHelper.METHOD_POST, maps,response);
	}
	
	public void load(HashMap<String, String> maps,String method,CallbackResponse response)throws Exception{
		load(new DefaultHttpClient(HttpHelper.getHttpParams()), null,method,maps,response);
	}
	
	/**
	 * Both parts default: there is no map, so only the "m" value is sent, and the method is POST.
	 */
	public void load(String url,CallbackResponse response)throws Exception{
		load(url, null, HttpHelper.METHOD_POST,response);
	}
	
	public void load(String url,HashMap<String, String> maps,CallbackResponse response)throws Exception{
		load(new DefaultHttpClient(HttpHelper.getHttpParams()), url, HttpHelper.METHOD_POST, maps,response);
	}
	
	public void load(String url,HashMap<String, String> maps,String method,CallbackResponse response)throws Exception{
		load(new DefaultHttpClient(HttpHelper.getHttpParams()), url,method, maps,response);
	}
	
	/**
	 * Returns as soon as the thread starts, so errors from the request reach the callback, not
	 * this method.
	 */
	public void load(HttpClient httpclient, String url,String method, HashMap<String, String> maps,CallbackResponse response) throws Exception{
		new Thread(new ResponseThread(httpclient, url,method,maps,response)).start();
	}
	
	public void loadString(HashMap<String, String> maps,CallbackString resString)throws Exception{
		loadString(new DefaultHttpClient(HttpHelper.getHttpParams()), null, HttpHelper.METHOD_POST, maps,resString);
	}
	
	public void loadString(HashMap<String, String> maps,String method,CallbackString resString)throws Exception{
		loadString(new DefaultHttpClient(HttpHelper.getHttpParams()), null,method,maps,resString);
	}
	
	public void loadString(String url,CallbackString resString)throws Exception{
		loadString(url, null, HttpHelper.METHOD_POST,resString);
	}
	
	public void loadString(String url,String method,CallbackString resString)throws Exception{
		loadString(url, null, method,resString);
	}
	
	public void loadString(String url,HashMap<String, String> maps,CallbackString resString)throws Exception{
		loadString(new DefaultHttpClient(HttpHelper.getHttpParams()), url, HttpHelper.METHOD_POST, maps,resString);
	}
	
	public void loadString(String url,HashMap<String, String> maps,String method,CallbackString resString)throws Exception{
		loadString(new DefaultHttpClient(HttpHelper.getHttpParams()), url,method, maps,resString);
	}
	
	/**
	 * Returns at once, and the thread is not kept, so a request cannot be joined or cancelled.
	 */
	public void loadString(HttpClient httpclient, String url,String method, HashMap<String, String> maps,CallbackString resString) throws Exception{
		new Thread(new StringThread(httpclient, url,method,maps,resString)).start();
	}
	
	
	/**
	 * Carries one request's arguments to the worker thread, where run performs the request.
	 */
	private class ResponseThread implements Runnable {
		
		private HttpClient httpclient;
		private String url;
		private String method;
		private HashMap<String, String> maps;
		private CallbackResponse response;
		
		public ResponseThread(HttpClient httpclient, String url,String method, HashMap<String, String> maps,CallbackResponse response){
			this.httpclient = httpclient;
			this.url = url;
			this.method = method;
			this.maps = maps;
			this.response = response;
		}

		public void run() {
			try {
				// An exception thrown by the callback itself is also caught here, and the callback
				// then runs a second time with null.
				response.onSuccessResponse(HttpHelper.load(httpclient, url, method, maps));
			} catch (Exception e) {
				// 请求失败时也回调，结果为null
				response.onSuccessResponse(null);
			}
		}
		
	}
	
	/**
	 * Works like ResponseThread but passes the raw body from loadString.
	 */
	private class StringThread implements Runnable {
		
		private HttpClient httpclient;
		private String url;
		private String method;
		private HashMap<String, String> maps;
		private CallbackString resString;
		
		public StringThread(HttpClient httpclient, String url,String method, HashMap<String, String> maps,CallbackString resString){
			this.httpclient = httpclient;
			this.url = url;
			this.method = method;
			this.maps = maps;
			this.resString = resString;
		}

		public void run() {
			try {
				// Any failure, in the request or in the callback, is dropped and the callback is
				// not called, so callers cannot tell a failure from a reply that has not come yet.
				resString.onSuccessString(HttpHelper.loadString(httpclient, url, method, maps));
			} catch (Exception e) {
			}
		}
		
	}
}
