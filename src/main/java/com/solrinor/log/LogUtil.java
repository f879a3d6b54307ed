/*
 * Offers static error, info, debug, warn and verbose methods whose bodies are all empty, so every
 * message passed to them is discarded.
 */
package com.solrinor.log;

public class LogUtil {
	
	public static void error(String TAG, Exception e) {
	}

	public static void error(String TAG, String error) {
	}

	public static void info(String TAG, String info) {
	}

	public static void debug(String TAG, String debug) {
	}

	public static void warn(String TAG, String warn) {
	}

	public static void verbose(String TAG, String verbose) {
	}
}
