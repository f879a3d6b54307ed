/*
 * Encrypts a UTF-8 string with AES-256-CBC under a key derived by SHA-256 from any string, and
 * returns hex text. decrypt reverses this. Both methods catch every exception and return "", so a
 * null input, a wrong key, bad hex or bad padding all come back as an empty string that callers
 * must check for.
 */
package com.solrinor.network.DecAndENC;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String cipher of the control/UDT packets and (through com.solrinor.net.DataCipher) of the
 * encrypted GET "data" parameter. Callers pass a key string made of a shared part and a short
 * random suffix that travels in clear (packet header bytes, or the first chars of "data").
 * <ul>
 * <li>Key: SHA-256 of the UTF-8 key string, all 32 bytes (AES-256).</li>
 * <li>Algorithm: "AES/CBC/PKCS5Padding", 16 random IV bytes per message.</li>
 * <li>Encoding: UTF-8 plaintext; the result is lowercase hex of IV || ciphertext (URL- and
 * packet-safe ASCII). Decrypt trims whitespace/NUL padding and accepts either hex case.</li>
 * <li>Errors: encrypt and decrypt return "" instead of throwing.</li>
 * </ul>
 * Example: encrypt("{}", "K0abcd") = hex(iv) + hex(AES-256-CBC(key=SHA-256("K0abcd"), iv, "{}")).
 */
public class StringCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	/**
	 * One SecureRandom is shared by every instance; it is used only for IVs.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public String encrypt(String plainText, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			// Example: "{}" is 2 bytes and pads to one 16-byte block, so the output is 16 IV bytes
			// plus 16 cipher bytes, written as 64 hex chars.
			return toHex(iv) + toHex(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String decrypt(String cipherText, String key) {
		try {
			// trim removes leading and trailing chars up to U+0020, which includes NUL padding
			// from fixed-size packet fields.
			byte[] in = fromHex(cipherText.trim());
			// At least one block must follow the IV. An input of exactly 32 hex chars is an IV
			// alone and returns "".
			if (in.length <= IV_LENGTH) {
				return "";
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
			// The cipher reads past the IV in place, so the array is not split.
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		// SHA-256 gives 32 bytes whatever the key string's length, so any key string, even an
		// empty one, gives an AES-256 key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			int v = b & 0xFF;
			// Integer.toHexString drops leading zeros, so 0x0a would become "a"; the padding keeps
			// two chars per byte.
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// Odd length or a non-hex char throws; decrypt turns this into "".
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit accepts both 'a'..'f' and 'A'..'F', which is why either case
			// decrypts.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
