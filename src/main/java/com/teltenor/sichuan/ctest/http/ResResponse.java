/*
 * Holds the count, code and data fields of a JSON reply; code 0 means success.
 */
package com.teltenor.sichuan.ctest.http;

public class ResResponse {
	
	public int count;
	public int code;
	public String data;
	
	public boolean isSuccessful(){
		return (code == 0);
	}
	
	public String getData(){
		return this.data;
	}
}
