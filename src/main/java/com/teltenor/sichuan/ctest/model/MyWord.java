/*
 * Plain holder for one word-table row, filled by MyWordDao.
 */
package com.teltenor.sichuan.ctest.model;

public class MyWord {

	public int id;
	public int num;
	public int tid;
	public String info;
}
