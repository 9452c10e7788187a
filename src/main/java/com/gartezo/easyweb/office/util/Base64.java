/*
 * Encodes a byte array as single-line Base64 text; NO_WRAP stops Android's encoder from inserting
 * line breaks.
 */
package com.gartezo.easyweb.office.util;

/**
 * Base64编码
 */
public class Base64 {
	public static String byteArrayToBase64(byte[] a) {
		return android.util.Base64.encodeToString(a, android.util.Base64.NO_WRAP);
	}
}
