/*
 * Passes the length through to KeyGenerator, so every char comes from SecureRandom; the class is
 * visible only within com.solrinor.net.
 */
package com.solrinor.net;

import com.solrinor.network.DecAndENC.KeyGenerator;

/**
 * Clear-text key prefixes of PartnerApi's "data" parameter (ASCII letters and digits).
 */
class RandomKey {

	static String generate(int length) {
		return KeyGenerator.generateKey(length);
	}
}
