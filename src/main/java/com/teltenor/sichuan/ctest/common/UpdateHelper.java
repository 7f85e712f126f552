/*
 * Static file helpers that resolve relative names under Constant.DB_PATH: check if a file exists,
 * delete it, or download the same relative path from the content host into it in 1 KB chunks.
 * renameFile takes full paths instead.
 */
package com.teltenor.sichuan.ctest.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * UpdateHelper class
 * 课程更新工具类 
 *
 */

public class UpdateHelper {
	
	/**
	 * file is exist ?
	 * file path is local
	 * @param path
	 * @return
	 */
	public static boolean isFile(String path) {
		// The name is joined with "/", so "a.db" is checked as DB_PATH/a.db.
		File f = new File(Constant.DB_PATH + "/" + path);
		return f.exists();
	}

	/**
	 * delete file
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path) {
		File f = new File(Constant.DB_PATH + "/" + path);
		if(f.exists()) {
			// Returns false both when the file is missing and when deletion fails.
			return f.delete();
		}
		
		return false;
	}

	/**
	 * download file 
	 * @param servPath
	 */
	public static void downFile(String servPath) {
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			// servPath is both the server suffix and the local name, so a path with folders needs
			// those folders under DB_PATH.
			URL url = new URL("http://www.content-host.example/isoft/" + servPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();

			is = conn.getInputStream();
			File file = new File(Constant.DB_PATH + "/" + servPath);

			fos = new FileOutputStream(file);
			byte[] data = new byte[1024];
			while (true) {
				int len = is.read(data);

				if (len == -1) {
					break;
				}

				fos.write(data, 0, len);
			}

			fos.flush();
		} catch (Exception ex) {
			// Failures are only printed; the caller gets no result and a partly written file can
			// remain.
			ex.printStackTrace();
		} finally {
			try {

				if (fos != null) {
					fos.close();
				}

				if(is!=null){
					is.close();
				}

			} catch (Exception ex) {

			}
		}
	}

	/**
	 * rename file
	 * @param src
	 * @param tar
	 * @return
	 */
	public static final boolean renameFile(String src, String tar) {
		File filesrc = new File(src);
		File filetar = new File(tar);
		
		// Returns false if the rename fails; the target path is not checked first.
		return filesrc.renameTo(filetar);
	}

}
