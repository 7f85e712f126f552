/*
 * A Runnable that downloads one page from the content host's ctest path and writes it to
 * LOCAL_CONTENT plus the same name, in 1 KB chunks.
 */
package com.teltenor.sichuan.ctest.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * WebInit class
 * web 页面初始化
 */
public class WebInit implements Runnable{
	private String url;

	private String web;

	public WebInit(String web){
		this.url = "http://www.content-host.example/content/ctest/"+web;
		// The local path is LOCAL_CONTENT joined to the name with no separator added.
		this.web = Constant.LOCAL_CONTENT+web;
	}
	public void run() {
		try {
			URL connUrl = new URL(url);
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) connUrl.openConnection();

				conn.connect();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(web);
				byte[] data = new byte[1024];
				while (true) {
					int len = is.read(data);

					if (len == -1) {
						break;
					}

					fos.write(data, 0, len);
				}

				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				// On an I/O failure the partial page is deleted so a later run fetches it again; a
				// malformed URL is only printed.
				e.printStackTrace();
				// 下载中断时删除不完整的页面，下次再下载
				new File(web).delete();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}
}
