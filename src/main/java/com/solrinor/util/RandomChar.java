/*
 * Makes random strings of ASCII letters and digits using SecureRandom.
 */
package com.solrinor.util;

import java.security.SecureRandom;

/**
 * 随机字符串（字母和数字），用作一次性的 AES 会话密钥。
 */
public class RandomChar {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each char is ASCII, so length 16 gives exactly the 16 UTF-8 bytes that AES.keySpec
			// requires.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
