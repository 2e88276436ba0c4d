/*
 * Text contents item for the code encoder. Either setData fills the text and title, or the byte
 * overload also fills the file name and page numbers. The fields move through a Parcel in a fixed
 * order, and getEncodingData turns them into numbered EncodeData fields after the inherited
 * header.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;
import com.brivovik.common.util.DeviceInfo;

import java.io.UnsupportedEncodingException;

/**
 * Text contents under type code 2, with a title and, for a text page, its file name and page
 * numbers.
 */
public class TypeText extends ContentsType {
	
	/**
	 * Android rebuilds instances from a Parcel through this creator, which calls the private
	 * constructor.
	 */
	public static final Parcelable.Creator<TypeText> CREATOR = new Parcelable.Creator<TypeText>()
	{
		public TypeText createFromParcel(Parcel in) {return new TypeText(in);}
		public TypeText[] newArray(int size) {return new TypeText[size];}
	};

	private String mText = null;
	private String mTitle = null;
	private String mFileName = null;
	private String mTotPage = null;
	private String mCurPage = null;
	
	public TypeText(int nLanguage) {
		// Type 2 matches what getContentsType answers.
		super(2, nLanguage);
	}
	
	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private TypeText(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		mText = in.readString();
		mTitle = in.readString();
		mFileName = in.readString();
		mTotPage = in.readString();
		mCurPage = in.readString();
	}

	@Override
	public int getContentsType() {
		return 2;
	}

	@Override
	protected void setContentsType(int nType) {
		// Overwrites the stored type used for parceling and encoding, while getContentsType still
		// answers 2.
		mContentsType = nType;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of writes here must match the reads in the Parcel constructor exactly, or
		// later fields come back shifted.
		out.writeInt(mVersion);
		out.writeInt(mLanguage);
		out.writeInt(mContentsType);
		out.writeString(mSiteCode);
		out.writeString(mPublicDate);
		out.writeString(mVmPath);		
		out.writeString(mCopyRight);
		out.writeInt(mCftFlag1);
		out.writeString(mText);
		out.writeString(mTitle);
		out.writeString(mFileName);
		out.writeString(mTotPage);
		out.writeString(mCurPage);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Without text nothing is changed and false is returned.
	 */
	public boolean setData(String strText, String strTitle) {
		// Only the text is required; a null title just leaves field 12 out.
		if (strText == null)
			return false;
		
		mText = strText;
		mTitle = strTitle;
		
		return true;
	}
	
	/**
	 * The body is text in the character set of this contents' language. Without a body nothing
	 * is changed and false is returned.
	 */
	public boolean setData(byte[] body, String strTitle, String strFileName, String strTotPage, String strCurPage) {
		if (body == null)
			return false;
		
		try {
			// The body is decoded with the language's character set, so language 2 uses Shift_JIS.
			// With an unsupported set, every field stays unchanged and false is returned.
			mText = new String(body, DeviceInfo.getCharSet(mLanguage));
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// This overload also sets the file name and pages; the two-argument overload leaves them
		// as they were.
		mTitle = strTitle;
		mFileName = strFileName;
		mTotPage = strTotPage;
		mCurPage = strCurPage;
		
		return true;
	}
	
	/**
	 * Header fields, then the text fields as DecodeResolver reads a text (type 2); each only when
	 * non-null.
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
		
		if (mTitle != null)
			encodingData.addField(12, mTitle);
		
		// Page numbers are stored and sent as text, not as numbers.
		if (mTotPage != null)
			encodingData.addField(13, mTotPage);
		
		if (mCurPage != null)
			encodingData.addField(14, mCurPage);
		
		if (mFileName != null)
			encodingData.addField(150, mFileName);
		
		// The text body goes last as field 201, the same id that TypeSchedule uses for its memo.
		if (mText != null)
			encodingData.addField(201, mText);

		return encodingData;
	}	
}
