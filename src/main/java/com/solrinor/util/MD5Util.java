/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex chars, or "" if the hash fails. A null
 * argument also ends in "", because the exception is caught.
 */
package com.solrinor.util;

import java.security.MessageDigest;

/**
 * MD5 of a UTF-8 string as lowercase hex (32 chars); used for passwords sent to the server.
 */
public class MD5Util {

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * This helper is package-private so SHA1Util can reuse it; each byte always gives two chars,
	 * for example 0x0a gives "0a".
	 */
	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			int v = b & 0xFF;
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
