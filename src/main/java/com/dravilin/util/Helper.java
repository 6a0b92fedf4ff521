package com.dravilin.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small string, date and file helpers shared by the console.
 */
public class Helper {

	private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	private static final String DATE_FORMAT_NO_SECONDS = "MM/dd/yyyy HH:mm";

	private Helper() {
	}

	/** True for null and for text that holds only white space. */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** Escapes the characters that HTML gives a meaning to, so the text shows as it is. */
	public static String HTMLEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder encoded = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': encoded.append("&amp;"); break;
				case '<': encoded.append("&lt;"); break;
				case '>': encoded.append("&gt;"); break;
				case '"': encoded.append("&quot;"); break;
				default: encoded.append(c);
			}
		}
		return encoded.toString();
	}

	/** Formats a date with seconds; null gives an empty string. */
	public static String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** Formats a date without seconds; null gives an empty string. */
	public static String formatDateNoSeconds(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT_NO_SECONDS).format(date);
	}

	/**
	 * The MD5 checksum of a file as lowercase hex, as written into patcher.xml; null when the
	 * file can't be read.
	 */
	public static String getFileChecksum(String fileName) {
		MessageDigest digest;
		try (InputStream in = new FileInputStream(fileName)) {
			digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			Trace.warn("Could not compute the checksum of " + fileName + ": " + e.getMessage());
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
