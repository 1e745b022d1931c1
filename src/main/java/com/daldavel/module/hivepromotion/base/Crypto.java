package com.daldavel.module.hivepromotion.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	public enum CryptoHashType {
		MD5("MD5"), SHA1("SHA-1");

		private final String algorithm;

		CryptoHashType(String algorithm) {
			this.algorithm = algorithm;
		}
	}

	private static byte[] digest(CryptoHashType type, byte[] data) throws Exception {
		return MessageDigest.getInstance(type.algorithm).digest(data);
	}

	public static String createHash(CryptoHashType type, byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : digest(type, data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.w("Crypto", "createHash failed : " + e);
			return null;
		}
	}

	private static Cipher cipher(CryptoHashType type, String timestamp, int mode) throws Exception {
		byte[] hash = Arrays.copyOf(digest(type, timestamp.getBytes(StandardCharsets.UTF_8)), 32);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher;
	}

	public static byte[] encryptAES(CryptoHashType type, String timestamp, byte[] data, int base64Flags) {
		try {
			return Base64.encode(cipher(type, timestamp, Cipher.ENCRYPT_MODE).doFinal(data), base64Flags);
		} catch (Exception e) {
			Logger.w("Crypto", "encryptAES failed : " + e);
			return null;
		}
	}

	public static String decryptAES(CryptoHashType type, String timestamp, String base64Data) {
		try {
			byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
			return new String(cipher(type, timestamp, Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Logger.w("Crypto", "decryptAES failed : " + e);
			return null;
		}
	}
}
