/*
 * Plain holder for a path string and a pkg string.
 */
package com.teltenor.sichuan.ctest.model;

public class LocalInfo {
	public String path;
	public String pkg;
}
