/*
 * Fields posted by addupdate as id, qq and sp.
 */
package com.teltenor.sichuan.ctest.model;

public class LocalUpdate {
	public int id;
	public String qq;
	public float sp;
}
