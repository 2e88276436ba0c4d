/*
 * Collects the fields of one contents item for encoding. Each addField overload turns its value
 * into bytes and ends in the byte[] overload, which appends the id and data to two parallel lists
 * in call order.
 */
package com.brivovik.common.code;

import com.brivovik.common.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The fields of one contents item to be encoded: its type and language and, in the order added,
 * each field's id and data bytes (text in the language's character set).
 */
public class EncodeData {
	private int mType = 0;
	private int mLanguage = 0;
	/**
	 * Index i of this list pairs with index i of mFieldDataList, and duplicate ids are kept.
	 */
	private ArrayList<Integer> mFieldIdList = new ArrayList<Integer>();
	private ArrayList<byte[]> mFieldDataList = new ArrayList<byte[]>();

	public EncodeData(int nType, int nLanguage) {
		mType = nType;
		mLanguage = nLanguage;
	}

	public void addField(int nFieldId, String strData) {
		try {
			// Text is encoded in the character set that DeviceInfo gives for the language. An
			// unsupported set falls back to the platform default encoding, and a null string
			// throws.
			addField(nFieldId, strData.getBytes(DeviceInfo.getCharSet(mLanguage)));
		} catch( UnsupportedEncodingException e ) {
			addField(nFieldId, strData.getBytes());
		}
	}

	/**
	 * bNumber true stores the byte as a one-byte number; false stores its decimal text.
	 */
	public void addField(int nFieldId, byte byData, boolean bNumber) {
		// With bNumber false the byte is read unsigned, so (byte) 0xC8 becomes the text "200".
		if( bNumber ) addField(nFieldId, new byte[] { byData });
		else          addField(nFieldId, Integer.toString(byData & 0xFF));
	}

	public void addField(int nFieldId, byte[] byteData) {
		mFieldIdList.add(nFieldId);
		// The caller's array is stored itself, not copied.
		mFieldDataList.add(byteData);
	}
}
