/*
 * Static helpers for the analytics code: logging that writes to the Android log only when
 * debugEnabled is set, stack-frame lookup, digest-to-hex conversion, and small byte and string
 * parsers.
 */
package com.talmetec.core;

import android.util.Log;

import java.security.MessageDigest;
import java.util.StringTokenizer;

class AnalyticsUtil {
	String eventId = "";
	String label = "";
	String value = "";
	boolean newSession = false;
	long duration = 0;


	/**
	 * Reads four bytes from pos as a big-endian int using shifts of 24, 16, 8 and 0, so
	 * {0x01,0x02,0x03,0x04} gives 0x01020304. pos+3 must lie inside the array.
	 */
	static int bytesToInt(byte self[], int pos) {
		int step = 0;
		for (int index = 0; index < 4; index++) {
			step += ((self[pos + index] & 0xff) << ((4 - index - 1) << 3));
		}
		return step;
	}


	/**
	 * Scans from the innermost frame and returns the first one whose class name lacks a fixed
	 * package prefix. Returns null if every frame has the prefix or anything throws.
	 */
	static StackTraceElement getCallerElement() {
		try {
			StackTraceElement stackTrace[] = (new Throwable()).getStackTrace();
			if (stackTrace != null) {
				for (int i = 0; i < stackTrace.length; i++) {
					StackTraceElement element = stackTrace[i];
					if (!element.getClassName().startsWith("com.lotuseed.android")) {
						return element;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Digests the UTF-8 text, then the salt if it is not null, and prints each byte as two
	 * lowercase hex digits, so 0x0a becomes "0a". Any failure is logged and null is returned.
	 */
	static String md5Hex(String self, String salt) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.update(self.getBytes("utf-8"));
			if (salt != null) {
				messageDigest.update(salt.getBytes("utf-8"));
			}

			byte[] digest = messageDigest.digest();

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < digest.length; ++i) {
				int j = digest[i] & 0xFF;
				if (j < 16)
					buffer.append("0");

				buffer.append(Integer.toHexString(j));
			}

			return buffer.toString();
		} catch (Exception exception) {
			logMessageWithException("MD5 error.", exception);
		}
		return null;
	}

	static void logException(Exception e) {
		if (AnalyticsSettings.debugEnabled) {
			Log.i("LOTUSEED", e.toString());
		}
	}

	static void logMessage(String s) {
		if (AnalyticsSettings.debugEnabled) {
			Log.i("LOTUSEED", s);
		}
	}

	static void logMessageWithException(String s, Exception e) {
		if (AnalyticsSettings.debugEnabled) {
			Log.i("LOTUSEED", s);
			Log.i("LOTUSEED", e.toString());
		}
	}

	/**
	 * A multi-character separator acts as a set of delimiter characters and the last token wins,
	 * so ("k: v", ": ") gives "v". A single character goes through String.split as a regex and the
	 * trimmed second piece is returned, so ("a = b", "=") gives "b".
	 */
	static String substringAfter(String s, String sep) {
		if (s == null || s.length() <= 0 || sep == null || sep.length() <= 0)
			return null;

		if (sep.length() > 1) {
			StringTokenizer token = new StringTokenizer(s, sep);
			String word = null;
			while (token.hasMoreTokens()) {
				word = token.nextToken();
			}
			return word;
		}

		String[] splited = s.split(sep);
		if (splited != null && splited.length >= 2)
			return splited[1].trim();

		return null;
	}

	static boolean isBlank(String self) {
		return self == null || self.trim().length() == 0;
	}

	/**
	 * Lowercases the input, then packs each pair of digits high digit first: "a1" gives 10<<4|1 =
	 * 161, stored as byte -95. A null or odd-length string throws IllegalArgumentException.
	 */
	static byte[] hexToBytes(String self) {
		if (self == null || self.length() % 2 == 1) {
			throw new IllegalArgumentException("this hexString format is wrong");
		}
		self = self.toLowerCase();
		byte[] bytes = new byte[self.length() / 2];
		for (int index = 0, pos = 0; index < bytes.length; index++) {
			String high = String.valueOf(self.charAt(pos++));
			String low = String.valueOf(self.charAt(pos++));
			bytes[index] = (byte) ((byte) Character.digit(high.charAt(0), 16) << 4 | (byte) (Character.digit(low.charAt(0), 16)));
		}
		return bytes;
	}

}
