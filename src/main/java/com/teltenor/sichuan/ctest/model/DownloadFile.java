/*
 * Tracks a download by name and path, with both sizes starting at zero.
 */
package com.teltenor.sichuan.ctest.model;

/**
 * 下载文件信息
 */
public class DownloadFile {

	public String name;
	public String path;
	public long upSize;
	public long currentSize;
	
	public DownloadFile(){
		upSize = 0;
		currentSize = 0;
	}
	
}
