/*
 * Schedule contents item for the code encoder. setData fills the event fields, and writeToParcel
 * and the private Parcel constructor move the header and these fields between components.
 * getEncodingData turns them into numbered EncodeData fields. The header fields, mVersion through
 * mCftFlag1, are inherited.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;

/**
 * An event with its dates, place and memo under type code 21.
 */
public class TypeSchedule extends ContentsType {
	
	/**
	 * Android rebuilds instances from a Parcel through this creator, which calls the private
	 * constructor.
	 */
	public static final Parcelable.Creator<TypeSchedule> CREATOR = new Parcelable.Creator<TypeSchedule>()
	{
		public TypeSchedule createFromParcel(Parcel in) {return new TypeSchedule(in);}
		public TypeSchedule[] newArray(int size) {return new TypeSchedule[size];}
	};

	private String mTitle = null;
	private String mStartDate = null;
	private String mEndDate = null;
	private String mZipCode = null;
	private String mAddress1 = null;
	private String mAddress2 = null;
	private String mMemo = null;
	
	public TypeSchedule(int nLanguage) {
		// Type 21 matches what getContentsType answers.
		super(21, nLanguage);
	}
	
	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private TypeSchedule(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		mTitle = in.readString();
		mStartDate = in.readString();
		mEndDate = in.readString();
		mZipCode = in.readString();
		mAddress1 = in.readString();
		mAddress2 = in.readString();
		mMemo = in.readString();
	}

	@Override
	public int getContentsType() {
		return 21;
	}

	@Override
	protected void setContentsType(int nType) {
		// Overwrites the stored type that getEncodingData and writeToParcel use, while
		// getContentsType still answers 21.
		mContentsType = nType;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any new field must be written here and read at the same position in the Parcel
		// constructor; otherwise every later value is read shifted.
		out.writeInt(mVersion);
		out.writeInt(mLanguage);
		out.writeInt(mContentsType);
		out.writeString(mSiteCode);
		out.writeString(mPublicDate);
		out.writeString(mVmPath);		
		out.writeString(mCopyRight);
		out.writeInt(mCftFlag1);
		out.writeString(mTitle);
		out.writeString(mStartDate);
		out.writeString(mEndDate);
		out.writeString(mZipCode);
		out.writeString(mAddress1);
		out.writeString(mAddress2);
		out.writeString(mMemo);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Without a title nothing is changed and false is returned.
	 */
	public boolean setData(String strTitle, String strStartDate, String strEndDate, String strZipCode, String strAddress1, String strAddress2, String strMemo) {
		// A null title is rejected; every other argument may be null, and a null one then gives no
		// field.
		if (strTitle == null)
			return false;
		
		mTitle = strTitle;
		mStartDate = strStartDate;
		mEndDate = strEndDate;
		mZipCode = strZipCode;
		mAddress1 = strAddress1;
		mAddress2 = strAddress2;
		mMemo = strMemo;
		
		return true;
	}
	
	/**
	 * Header fields, then the schedule as DecodeResolver reads version 1 (field 11 = 1, fields 12
	 * to 17 and the memo in 201); each only when non-null.
	 */
	public EncodeData getEncodingData() {
		EncodeData encodingData = new EncodeData(mContentsType, mLanguage);
		
		if (mSiteCode != null)
			encodingData.addField(101, mSiteCode);
		
		if (mPublicDate != null)
			encodingData.addField(102, mPublicDate);
		
		if (mVmPath != null)
			encodingData.addField(103, mVmPath);
		
		if (mCopyRight != null)
			encodingData.addField(100, mCopyRight);
		
		// The version marker is always added as the single byte 1, even when every other field is
		// null.
		encodingData.addField(11, (byte) 1, true);
		
		if (mTitle != null)
			encodingData.addField(12, mTitle);
		
		if (mZipCode != null)
			encodingData.addField(13, mZipCode);
		
		if (mAddress1 != null)
			encodingData.addField(14, mAddress1);
		
		if (mAddress2 != null)
			encodingData.addField(15, mAddress2);
		
		// The dates go out as fields 16 and 17 after the address fields, not in the order setData
		// takes them.
		if (mStartDate != null)
			encodingData.addField(16, mStartDate);
		
		if (mEndDate != null)
			encodingData.addField(17, mEndDate);
		
		if (mMemo != null)
			encodingData.addField(201, mMemo);

		return encodingData;
	}	
}
