/*
 * Serializable news item that NewsDao fills from server JSON replies.
 */
package com.teltenor.sichuan.ctest.model;

import java.io.Serializable;

public class News implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id, isdel;
	public String detail, source, stime, title;
}
