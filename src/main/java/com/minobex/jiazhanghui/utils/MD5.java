/*
 * Turns an MD5 digest into lowercase hex, two characters for each byte.
 */
package com.minobex.jiazhanghui.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5() {
	}

	/**
	 * MD5 of the bytes as 32 lowercase hex digits.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			// The 16 digest bytes give 32 characters.
			char[] str = new char[md.length * 2];
			for (int i = 0; i < md.length; i++) {
				// Example: byte 0xA5 is -91; after >>> 4 on the sign-extended int, & 0x0f keeps
				// 0xA, giving "a", and the low nibble gives "5".
				str[i * 2] = HEX[(md[i] >>> 4) & 0x0f];
				str[i * 2 + 1] = HEX[md[i] & 0x0f];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime ships MD5.
			throw new IllegalStateException(e);
		}
	}
}
