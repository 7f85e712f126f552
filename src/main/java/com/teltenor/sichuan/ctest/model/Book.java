/*
 * Describes one library entry; searchAll does not set isOpen.
 */
package com.teltenor.sichuan.ctest.model;

public class Book {
	public int id;
	public String name;
	public int num;
	
	public int mylevel;
	public boolean isOpen;
}
