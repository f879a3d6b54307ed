/*
 * Passes each call straight to one StringCipher, so both methods keep its behaviour: a new random
 * IV on every encrypt, so the same input gives different output each time, and a returned value
 * rather than an exception on failure.
 */
package com.solrinor.net;

import com.solrinor.network.DecAndENC.StringCipher;

/**
 * Cipher of PartnerApi's encrypted GET scheme, identical to StringCipher:
 * AES-256 ("AES/CBC/PKCS5Padding") with key = SHA-256(UTF-8 key string), 16 random IV bytes in
 * front of the ciphertext, the whole written as lowercase hex; errors give "".
 * <p>
 * Wire format: request  GET {YW_prefix}{api}?data={P}{hex}  where P is a random clear-text
 * prefix (RandomKey) and the key is sessionKey + P (4 chars) on business calls, or P alone
 * (8 chars) on partnerSecurity.do. The response body is {Q}{hex} in the same way: Q is the
 * server's own prefix of the same length, and the key is sessionKey + Q, or Q alone.
 * The plaintext is "k1:v1&k2:v2..." in requests and JSON in responses.
 */
public class DataCipher {

	/**
	 * StringCipher has no instance fields, so one shared instance is enough for every call.
	 */
	private final StringCipher cipher = new StringCipher();

	public String encrypt(String plainText, String key) {
		return cipher.encrypt(plainText, key);
	}

	public String decrypt(String cipherText, String key) {
		return cipher.decrypt(cipherText, key);
	}
}
