/*
 * Holds one unlock record: its id, control file bid and sc value.
 */
package com.teltenor.sichuan.ctest.model;

public class IsOpen {
	public int id;
	public String bid;//控制文件id
	public String sc;//sc/date，记录该scdate控制下的某种级别的题库的解锁情况，在设置的log中
}
