package com.weltaren.util;

import com.weltaren.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/**
	 * The hash covers the bytes of text in the platform default charset. It returns "" if MD5 is
	 * unavailable.
	 */
	public static String md5(String text) {
		String md5 = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			byte messageDigest[] = digest.digest();
			md5 = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			Logger.logException(e, 0);
		}
		return md5;
	}

	private static String toHexString(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero,
			// for example 0x0A gives "10a" then "0a". The digest becomes 32 characters.
			hexString.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
		}
		return hexString.toString();
	}
}
