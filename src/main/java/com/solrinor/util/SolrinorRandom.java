/*
 * Produces letter-and-digit codes and bounded integers from one shared java.util.Random.
 */
package com.solrinor.util;

import java.util.Random;

/**
 * 绑定用的随机验证码。
 */
public class SolrinorRandom {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random RANDOM = new Random();

	/** length 位字母和数字 */
	public static String getCharAndNumr(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each of the 62 chars has an equal chance; length 0 gives "".
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** min 到 max 之间（含两端）的随机整数 */
	public static int getRandom(int min, int max) {
		// max - min + 1 must be positive, or nextInt throws. Example: (1, 6) calls nextInt(6) and
		// returns 1..6; min == max always returns min.
		return min + RANDOM.nextInt(max - min + 1);
	}
}
