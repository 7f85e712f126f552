/*
 * Plain holder of six public fields, set in order through the six-argument constructor or one by
 * one after the empty one.
 */
package com.teltenor.sichuan.ctest.common;

public class Setting {
	
	public Setting(int isr,int id,String title,int level,int num,String dbName){
		this.isr = isr;
		this.id = id;
		this.title = title;
		this.level = level;
		this.num = num;
		this.dbName = dbName;
	}
	
	public Setting(){
		
	}

	public int isr;

	public int id;

	public String title;

	public int level;

	public int num;
	
	public String dbName;
}
