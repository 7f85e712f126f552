/*
 * Plain data holder with aid, ouid, uid and isdel fields.
 */
package com.teltenor.sichuan.ctest.model;

public class SaveAnswer {

	public int aid;
	public String ouid, uid;
	public int isdel;
}
