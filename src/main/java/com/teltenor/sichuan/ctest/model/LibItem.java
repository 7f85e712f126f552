/*
 * One home-screen row of up to three Lib entries; empty slots stay null.
 */
package com.teltenor.sichuan.ctest.model;

public class LibItem {
	public Lib[] libs = new Lib[3];
}
