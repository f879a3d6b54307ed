/*
 * Builds random strings from 62 ASCII letters and digits using SecureRandom, so the char count
 * equals the byte count in any single-byte encoding.
 */
package com.solrinor.network.DecAndENC;

import java.security.SecureRandom;

/**
 * Random key suffixes for StringCipher: ASCII letters and digits, one byte per char, so a
 * 4-char key fills the 4 key bytes of a packet header.
 */
public class KeyGenerator {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateKey(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each of the 62 chars has an equal chance. Length 0 gives an empty string, and a
			// negative length throws from the StringBuilder constructor.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** Same as generateKey. */
	public static String generate(int length) {
		return generateKey(length);
	}
}
