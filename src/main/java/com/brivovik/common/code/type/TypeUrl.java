/*
 * Web address contents item for the code encoder. setData fills the address and title, parceling
 * carries them after the inherited header, and getEncodingData emits them as fields 202 and 201
 * after the header fields.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;

/**
 * A web address with its title under type code 22.
 */
public class TypeUrl extends ContentsType {
	
	/**
	 * Android rebuilds instances from a Parcel through this creator, which calls the private
	 * constructor.
	 */
	public static final Parcelable.Creator<TypeUrl> CREATOR = new Parcelable.Creator<TypeUrl>()
	{
		public TypeUrl createFromParcel(Parcel in) {return new TypeUrl(in);}
		public TypeUrl[] newArray(int size) {return new TypeUrl[size];}
	};

	private String mUrl = null;
	private String mTitle = null;
	
	public TypeUrl(int nLanguage) {
		// Type 22 matches what getContentsType answers.
		super(22, nLanguage);
	}
	
	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private TypeUrl(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		mUrl = in.readString();
		mTitle = in.readString();
	}

	@Override
	public int getContentsType() {
		return 22;
	}

	@Override
	protected void setContentsType(int nType) {
		// Overwrites the stored type used for parceling and encoding, while getContentsType still
		// answers 22.
		mContentsType = nType;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must stay identical to the read order in the Parcel constructor.
		out.writeInt(mVersion);
		out.writeInt(mLanguage);
		out.writeInt(mContentsType);
		out.writeString(mSiteCode);
		out.writeString(mPublicDate);
		out.writeString(mVmPath);		
		out.writeString(mCopyRight);
		out.writeInt(mCftFlag1);
		out.writeString(mUrl);
		out.writeString(mTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Without an address nothing is changed and false is returned.
	 */
	public boolean setData(String strUrl, String strTitle) {
		// Only the address is required; a null title leaves field 201 out.
		if (strUrl == null)
			return false;
		
		mUrl = strUrl;
		mTitle = strTitle;
		
		return true;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Header fields, then the address (202) and title (201) as DecodeResolver reads them; each
	 * only when non-null.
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
		
		// Both values travel as text in the language's character set through EncodeData.addField.
		if (mUrl != null)
			encodingData.addField(202, mUrl);
		
		if (mTitle != null)
			encodingData.addField(201, mTitle);

		return encodingData;
	}	
}
