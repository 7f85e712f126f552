/*
 * Plain holder for an id, num, title, bkid and mylevel.
 */
package com.teltenor.sichuan.ctest.model;

public class MyTitle {
	public int id;
	public int num;
	public String title;
	public int bkid;
	public int mylevel;
}
