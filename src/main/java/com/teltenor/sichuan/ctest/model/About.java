/*
 * Holds one about-text entry: a numeric id and its text.
 */
package com.teltenor.sichuan.ctest.model;

public class About {
	public int id;
	public String info;
	
	public About(int id, String info){
		this.id = id;
		this.info = info;
	}
	public About(){}
}
