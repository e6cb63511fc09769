package com.example.buyair.Utils;

public class Utils {

	/**
	 * Two lower-case hex digits per byte, no separators, e.g. {0x55, 0xAA} gives "55aa".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null)
			return null;
		for (byte b : src) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
