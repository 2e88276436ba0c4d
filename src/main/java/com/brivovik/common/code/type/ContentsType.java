package com.brivovik.common.code.type;

import android.os.Parcelable;

public abstract class ContentsType implements Parcelable {
	
	protected int mVersion = 0x03;
	protected int mLanguage = 0;
	protected int mContentsType = 0;	
	protected int mCftFlag1 = 0;			// Contents First Flag 1	
	protected String mSiteCode = null;
	protected String mPublicDate = null;
	protected String mVmPath = null;	
	protected String mCopyRight = null;
	
	/**
	 * These volume fields are package-private, and no writeToParcel in these classes writes them,
	 * so they do not survive a parcel round trip.
	 */
	int[] mDecodedNumbers = null;
	int mTotVolumeCnt = 0;
	int mDecodedCnt = 0;
	int mCurVolumeNumber = -1;		
	
	public ContentsType() {
		this(0x00, 0x03, 0x00);
	}
	
	public ContentsType(int nType) {
		this(nType, 0x03,  0x00);
	}
	
	public ContentsType(int nType, int nLanguage) {
		this(nType, 0x03, nLanguage);
	}
	
	/**
	 * Every other constructor delegates here. The language goes through setLanguage rather than a
	 * direct assignment.
	 */
	public ContentsType(int nType, int nVersion, int nLanguage) {
		mContentsType = nType;
		mVersion = nVersion;
		setLanguage(nLanguage);
	}
	
	public int getVersion() {
		return mVersion;
	}
	
	public void setVersion(int nVersion) {
		mVersion = nVersion;
	}	
	
	public int getLanguage() {
		return mLanguage;
	}
	
	public void setLanguage(int nLanguage) {
		mLanguage = nLanguage;
	}
	
	public String getCopyRight() {
		return mCopyRight;
	}
	
	public void setCopyRight(String strCopyRight) {
		mCopyRight = strCopyRight;
	}
	
	public String getSiteCode() {
		return mSiteCode;
	}
	
	public void setSiteCode(String strSiteCode) {
		mSiteCode = strSiteCode;
	}
	
	public String getPublicDate() {
		return mPublicDate;
	}
	
	public void setPublicDate(String strPubDate) {
		mPublicDate = strPubDate;
	}
	
	public String getVmPath() {
		return mVmPath;
	}
	
	public void setVmPath(String strVmPath) {
		mVmPath = strVmPath;
	}	
	
	public int[] getVolumeNumbersToIntArray() {
		return mDecodedNumbers;
	}
	
	public void setVolumeNumbersToIntArray(int[] nNumbers) {
		mDecodedNumbers = nNumbers;
	}
	
	public int getVolumeSize() {
		return mTotVolumeCnt;
	}
	
	public void setVolumeSize(int nSize) {
		mTotVolumeCnt = nSize;
	}
	
	public int getCurVolumeNumber() {
		return mCurVolumeNumber;
	}
	
	public void setCurVolumeNumber(int nNum) {
		mCurVolumeNumber = nNum;
	}
	
	public int getDecodedSize() {
		return mDecodedCnt;
	}
	
	public void setDecodedSize(int nSize) {
		mDecodedCnt = nSize;
	}
	
	public int getCftFlag1() {
		return mCftFlag1;
	}
	
	// nBit selects a bit from 1 (lowest) to 8 (highest) of the flag byte
	public boolean isOnCftFlag1(int nBit) {
		
		if ( nBit < 1 || nBit > 8 )
			return false;

		// Only the low 8 bits are tested; e.g. bit 3 on 0x05 gives (5 >> 2) & 1 = 1.
		byte byFlag = (byte)mCftFlag1;
		return ((byFlag >> (nBit-1)) & 0x01) == 1;
	}
	
	public void setCftFlag1(int nFlag) {
		mCftFlag1= nFlag;
	}
	
	/**
	 * Bits outside 1..8 are ignored without error. The stored value keeps only the low byte of the
	 * old flag, so higher bits are dropped.
	 */
	public void setOnCftFlag1(int nBit, boolean on) {
		
		if ( nBit < 1 || nBit > 8 )
			return;

		byte byFlag = (byte)mCftFlag1;
		
		byte bySet = 0x01;
		byte byNot = (byte)0xFF;
		bySet = (byte) (bySet << (nBit-1));
				
		if (on) {
			// The byte sign-extends when widened. Setting bit 8 alone gives 0x80, stored as -128,
			// so getCftFlag1 then returns -128; isOnCftFlag1 still reads it correctly after its
			// byte cast.
			mCftFlag1 = byFlag | bySet;
		} else {						
			// Inverts the mask, e.g. bit 3: 0x04 becomes 0xFB, so the AND clears only that bit.
			bySet = (byte) (bySet ^ byNot);
			mCftFlag1 = byFlag & bySet;
		}
	}		
	
	/**
	 * Subclasses return a fixed code here, independent of mContentsType, which the parcel
	 * constructors overwrite with whatever was read.
	 */
	public abstract int getContentsType();
	protected abstract void setContentsType(int nType);
}
