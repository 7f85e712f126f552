/*
 * Writes and reads single Java-serialized objects at file paths, two of which are fixed under
 * Constant.DB_PATH, and reports a file's name and length.
 */
package com.teltenor.sichuan.ctest.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化与文件信息
 */
public class FileHelper {

	public static final String SERIALIZE_PATH_USER = Constant.DB_PATH + "/user.ser";

	public static final String SERIALIZE_SYS_INIT = Constant.DB_PATH + "/sysinit.ser";

	public static void Serialize(String path, Object obj) throws Exception {
		// FileOutputStream replaces any existing file, so each call keeps only the latest object.
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(path));
		try {
			os.writeObject(obj);
		} finally {
			os.close();
		}
	}

	public static Object DeSerialize(String path) throws Exception {
		ObjectInputStream is = new ObjectInputStream(new FileInputStream(path));
		try {
			// The result is a plain Object that callers cast; a missing file makes the constructor
			// above throw.
			return is.readObject();
		} finally {
			is.close();
		}
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	public static long getFileSize(String path) {
		// File.length returns 0 for a missing file, so a 0 does not prove that the file exists.
		return new File(path).length();
	}
}
