/*
 * Computes HMAC-SHA1 of UTF-8 data under a UTF-8 key and returns hex text; it returns "" on any
 * failure, including a null argument.
 */
package com.solrinor.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 as lowercase hex (40 chars); key and data are UTF-8.
 */
public class SHA1Util {

	/**
	 * @return the hex HMAC, or "" if the JCE lacks HmacSHA1 (never on Android)
	 */
	public static String hex_hmac_sha1(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// The 20-byte MAC gives 40 hex chars through MD5Util's two-chars-per-byte toHex.
			return MD5Util.toHex(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
