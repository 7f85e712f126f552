/*
 * Decrypts Base64 DES text with a string key and computes lowercase hex MD5 digests of UTF-8
 * strings; both methods catch every error and return "", so callers cannot tell a failure from an
 * empty result.
 */
package com.teltenor.sichuan.ctest.common;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解码与MD5摘要
 */
public class DesUtil {

	/**
	 * 解码：Base64文本经DES解密为UTF-8文本，密钥取key的前8个字节；无法解码时返回""
	 */
	public static String Descode(String text, String key) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES");
			// Bad Base64, wrong padding or a key shorter than 8 UTF-8 bytes all throw here or
			// below and end in the catch.
			cipher.init(Cipher.DECRYPT_MODE,
					factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception err) {
			return "";
		}
	}

	/**
	 * 小写十六进制的MD5
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so byte -1 prints as ff and 10
				// as 0a, giving 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception err) {
			return "";
		}
	}
}
