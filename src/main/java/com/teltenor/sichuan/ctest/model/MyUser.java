/*
 * Serializable user record that MyUserDao fills from server replies and saves locally.
 */
package com.teltenor.sichuan.ctest.model;

import java.io.Serializable;

public class MyUser implements Serializable{

	private static final long serialVersionUID = 1L;
	public int id;
	public String loginId, nichen, loginPwd, old, lastTime, imei, tel, email,
			sex, qq;
	public int isAbout;
}
