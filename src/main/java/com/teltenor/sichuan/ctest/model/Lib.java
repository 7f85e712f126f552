/*
 * Holds one Constant.DB_LIB row: oName is the stored name, name its Descode result, and dbico the
 * "-"-split icon string.
 */
package com.teltenor.sichuan.ctest.model;

public class Lib {
	public int id;
	public String name;
	public String oName;
	public int num;
	public int mylevel;
	public String[] dbico;
	public String ico;
	public String db;
	public int dbversion;
	public int isready;
	public int otype;
	public int btype;
	public int isdown;
	public String rtime;
	public String utime;
	public int cversion;
}
