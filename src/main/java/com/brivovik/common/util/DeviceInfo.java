/*
 * Maps a code's language number to a Java character set name, which EncodeData and TypeText use to
 * turn text into bytes and back.
 */
package com.brivovik.common.util;

public class DeviceInfo {

	/**
	 * Character set of a code's language number: 1 Korean, 2 Japanese, 3 simplified and 4
	 * traditional Chinese; every other language (0, 253 unknown, 255 several) is UTF-8.
	 */
	public static String getCharSet(int nLanguage) {
		switch( nLanguage ) {
		case 1: return "EUC-KR";
		case 2: return "Shift_JIS";
		case 3: return "GB2312";
		case 4: return "Big5";
		default: return "UTF-8";
		}
	}
}
