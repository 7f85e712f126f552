/*
 * Row shape for SetFiles entries; addFile does not store imei.
 */
package com.teltenor.sichuan.ctest.model;

public class FileCache {
	public String name;
	public String hashcode;
	public String size;
	public String imei;
	public String ctime;
}
