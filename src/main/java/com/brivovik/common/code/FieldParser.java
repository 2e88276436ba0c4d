/*
 * Decodes the field records that JniManager returns into a language number and a data slice, and
 * keeps the last one as shared state in a single instance. Each getFieldValue method fetches a
 * field by id, passes it through parseRetrunInfo, then reads mFieldData as an int, text or bytes.
 * Because every caller shares that state, the current record is whatever the most recent fetch
 * left.
 */
package com.brivovik.common.code;

import java.io.UnsupportedEncodingException;

/**
 * Reads the field records that the decoder returns (JniManager.getFieldData,
 * getMultiLangFieldByLangIndex, decompressArrayArray). The layouts are defined here once:
 *
 *   record  = language (1 byte, 0-255) + the field's data (the rest)
 *   message = field, field, ...   with   field = id (2 bytes) + record length (3 bytes) + record
 *
 * Numbers are big-endian and unsigned. A message is what the decoder reads from a code; its field
 * 2 holds the contents type and field 3 the language, each as a one-byte number. A field id may
 * repeat, once per language of a multilingual (255) message, and field 203 of a multiple (18)
 * message repeats once per sub-message, its data being a whole message.
 *
 * The last parsed record stays current: getFieldSize, getFieldDataArray and getFieldDataString
 * read it, and every getFieldValue call replaces it.
 */
public class FieldParser {
	private static FieldParser mInstance = null;

	/**
	 * -1 means there is no current record; otherwise the value is 0 to 255, taken from the
	 * record's first byte.
	 */
	private int mLanguage = -1;
	private byte[] mFieldData = null;

	private FieldParser() { }

	public static FieldParser get() {
		// The lock makes concurrent first calls create only one instance.
		synchronized (FieldParser.class) {
			if( mInstance == null ) mInstance = new FieldParser();
		}
		return mInstance;
	}

	/**
	 * Makes the record current and returns its language, or -1 (and no current data) when there
	 * is no record.
	 */
	public int parseRetrunInfo(byte[] info) {
		if( info == null || info.length < 1 ) {
			mLanguage = -1;
			mFieldData = null;
			return -1;
		}
		mLanguage = info[0] & 0xFF;
		// A one-byte record gives empty data rather than null, so getFieldSize returns 0 while the
		// language is still returned.
		mFieldData = new byte[info.length - 1];
		System.arraycopy(info, 1, mFieldData, 0, mFieldData.length);
		return mLanguage;
	}

	public int getFieldSize() {
		return mFieldData == null ? 0 : mFieldData.length;
	}

	public byte[] getFieldDataArray() {
		return mFieldData;
	}

	/**
	 * The current data as text in the given character set; null without data or with an unknown
	 * character set.
	 */
	public String getFieldDataString(String encoding) {
		if( mFieldData == null ) return null;
		try {
			return new String(mFieldData, encoding);
		} catch( UnsupportedEncodingException e ) {
			return null;
		}
	}

	/**
	 * Field nFieldId as a number of 1 to 4 bytes, e.g. 0x01 0x02 gives 258; -1 when the field is
	 * absent or not such a number.
	 */
	public int getFieldValueInt(int nFieldId) {
		// An absent field leaves mFieldData null and returns here, so the length check below never
		// sees null.
		if( parseRetrunInfo(JniManager.get().getFieldData(nFieldId)) < 0 ) return -1;
		if( mFieldData.length < 1 || mFieldData.length > 4 ) return -1;

		int nValue = 0;
		for( int i = 0 ; i < mFieldData.length ; i++ ) {
			// Each byte is shifted in big-endian, so 0x01 0x02 0x03 gives 0x010203, which is
			// 66051.
			nValue = (nValue << 8) | (mFieldData[i] & 0xFF);
		}
		return nValue;
	}

	public String getFieldValueString(int nFieldId, String encoding) {
		return getFieldValueString(nFieldId, encoding, null);
	}

	/**
	 * Field nFieldId as text, or strDefault when the field is absent.
	 */
	public String getFieldValueString(int nFieldId, String encoding, String strDefault) {
		if( parseRetrunInfo(JniManager.get().getFieldData(nFieldId)) < 0 ) return strDefault;
		// A present field with an unknown character set yields null, not strDefault.
		return getFieldDataString(encoding);
	}

	/**
	 * Field nFieldId's data, or null when the field is absent.
	 */
	public byte[] getFieldValueByteArray(int nFieldId) {
		if( parseRetrunInfo(JniManager.get().getFieldData(nFieldId)) < 0 ) return null;
		// Returns the current buffer itself. A later fetch assigns a new array to mFieldData, so
		// the one returned here is left as it is.
		return mFieldData;
	}
}
