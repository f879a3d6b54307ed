/*
 * Encrypts and decrypts UTF-8 strings with AES-128-CBC, using the key string's raw bytes as the
 * key, and returns Base64 text. Unlike StringCipher, both methods throw on any failure, including
 * a bad key, short input or wrong padding, so callers must catch the exception.
 */
package com.solrinor.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the 2.0 protocol fields (biz, pk, pubKey).
 * <ul>
 * <li>Algorithm: AES-128, "AES/CBC/PKCS5Padding".</li>
 * <li>Key: the UTF-8 bytes of the key string, which must be exactly 16 bytes (the 16-char
 * session key from RandomChar, or the first 16 hex chars of an HMAC).</li>
 * <li>IV: 16 random bytes per message, sent in front of the ciphertext.</li>
 * <li>Text: UTF-8 plaintext; the result is standard Base64 (no line breaks) of IV || ciphertext.
 * Decrypt accepts Base64 with or without line breaks.</li>
 * </ul>
 */
public class AES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String Encrypt(String sSrc, String sKey) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(sKey), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));

		// The IV and the ciphertext are joined into one array before encoding, so the receiver
		// splits them at byte 16.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		// Example: a 5-byte plaintext pads to 16 bytes, and with the IV that makes 32 bytes, which
		// encode to 44 Base64 chars.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String Decrypt(String sSrc, String sKey) throws Exception {
		byte[] in = Base64.decode(sSrc.trim(), Base64.DEFAULT);
		// The input must hold the IV and at least one block; anything shorter throws here rather
		// than inside the cipher.
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("ciphertext too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(sKey), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}

	private static SecretKeySpec keySpec(String sKey) throws Exception {
		if (sKey == null) {
			throw new IllegalArgumentException("key is null");
		}
		byte[] raw = sKey.getBytes("UTF-8");
		// The length is counted in bytes, not chars, so 16 ASCII chars pass while a 16-char key
		// with any non-ASCII char fails.
		if (raw.length != 16) {
			throw new IllegalArgumentException("key must be 16 bytes");
		}
		return new SecretKeySpec(raw, "AES");
	}
}
