/*
 * String helpers for web addresses: one matches a whole string against Android's WEB_URL pattern,
 * and the other percent-encodes the bytes that a URI may not hold.
 */
package com.brivovik.common.util;

import android.util.Patterns;

import java.io.UnsupportedEncodingException;

public class StringUtil {

	/**
	 * True when the whole string is a web address such as "http://example.org/a.mp3"; text with
	 * spaces, or a host without a dot, is not.
	 */
	public static boolean isURL(String str) {
		if( str == null ) return false;
		return Patterns.WEB_URL.matcher(str).matches();
	}

	/**
	 * Percent-encodes, as UTF-8, every character of the address that may not stand in a URI
	 * (spaces, control and non-ASCII characters); the scheme, separators and existing escapes stay
	 * as they are. For example "http://a.org/my file.mp3" gives "http://a.org/my%20file.mp3".
	 */
	public static String URLPath_Encoding(String strUrl) {
		if( strUrl == null ) return null;

		StringBuilder sb = new StringBuilder();
		try {
			// Works on UTF-8 bytes, so a non-ASCII character becomes several escapes; for example,
			// é gives %C3%A9.
			byte[] bytes = strUrl.getBytes("UTF-8");
			for( int i = 0 ; i < bytes.length ; i++ ) {
				int c = bytes[i] & 0xFF;
				// '%' is outside this set, so an existing %20 is copied unchanged. Bytes up to
				// 0x20 and from 0x7F upward are always escaped.
				if( c <= 0x20 || c >= 0x7F || c == '"' || c == '<' || c == '>' || c == '\\' || c == '^' || c == '`' || c == '{' || c == '|' || c == '}' ) {
					sb.append(String.format("%%%02X", c));
				} else {
					// Every remaining byte is printable ASCII, so the char cast copies it
					// unchanged.
					sb.append((char)c);
				}
			}
		} catch( UnsupportedEncodingException e ) {
			return strUrl;
		}
		return sb.toString();
	}
}
