/*
 * Plain holder for an id, title, num and bkid.
 */
package com.teltenor.sichuan.ctest.model;

public class MyFamous {
	public int id;
	public String title;
	public int num;
	public int bkid;
}
