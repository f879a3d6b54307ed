/*
 * Holds one lazily made local RSA key pair for an exchange, builds public keys from a modulus and
 * an exponent, and runs PKCS#1 v1.5 encryption in both directions. Each instance has its own pair,
 * so a reply must be decrypted with the same instance whose public key was sent.
 */
package com.solrinor.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the key exchange: "RSA/ECB/PKCS1Padding" (PKCS#1 v1.5). The local key pair is 2048-bit
 * with public exponent 65537, generated once per instance on first use, so getRSAPublicKey() and
 * getRSAPrivateKey() of one instance always belong together.
 */
public class RSAUtil {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final int KEY_SIZE = 2048;

	private KeyPair keyPair;

	/**
	 * Synchronized so that two first calls cannot create two different pairs; making a 2048-bit
	 * pair is slow, and the first getter call pays for it.
	 */
	private synchronized KeyPair getKeyPair() throws Exception {
		if (keyPair == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(KEY_SIZE);
			keyPair = generator.generateKeyPair();
		}
		return keyPair;
	}

	/** 本地公钥 */
	public RSAPublicKey getRSAPublicKey() throws Exception {
		return (RSAPublicKey) getKeyPair().getPublic();
	}

	/** 本地私钥 */
	public RSAPrivateKey getRSAPrivateKey() throws Exception {
		return (RSAPrivateKey) getKeyPair().getPrivate();
	}

	/** 由模和指数生成公钥（如服务器公钥） */
	public RSAPublicKey getRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
		// This builds a key only and does not touch the local pair, so it needs no generation.
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return (RSAPublicKey) factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}

	public byte[] encrypt(RSAPublicKey publicKey, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// With PKCS#1 v1.5 padding and a 2048-bit key, data can be at most 245 bytes (256 - 11);
		// longer input throws.
		return cipher.doFinal(data);
	}

	public byte[] decrypt(RSAPrivateKey privateKey, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// A wrong key or corrupt data throws here instead of returning garbage, because the
		// padding check fails.
		return cipher.doFinal(data);
	}
}
