package com.teltenor.sichuan.ctest.model;

/**
 * Plain holder. All three fields are strings and start as null.
 */
public class AboutUser {

	public String uid;//uid
	public String friend;//friend
	public String chk;//check
	
}
