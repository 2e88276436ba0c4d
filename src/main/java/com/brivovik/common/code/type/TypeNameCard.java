/*
 * A business-card record with type code 1. On top of the ContentsType header it holds name,
 * company, department, job title, phone, fax, e-mail, postal code, address, homepage, a memo and
 * an optional photo. Values come in through setData or the setters, leave through writeToParcel,
 * and return through the private Parcel constructor, which must read in the same order.
 * getEncodingData turns the set fields into an EncodeData, one numeric id per field, skipping
 * nulls.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;

public class TypeNameCard extends ContentsType {
	
	public static final Parcelable.Creator<TypeNameCard> CREATOR = new Parcelable.Creator<TypeNameCard>()
	{
		public TypeNameCard createFromParcel(Parcel in) {return new TypeNameCard(in);}
		public TypeNameCard[] newArray(int size) {return new TypeNameCard[size];}
	};
	
	private String mName = null;
	private String mCompany = null;
	private String mDepartment = null;
	private String mJobTitle = null;
	private String mMobileNumber = null;
	private String mEmail = null;
	private String mTelNumber = null;
	private String mFaxNumber = null;
	private String mZipCode = null;
	private String mAddress = null;
	private String mHomepage = null;
	private String mKeyword = null;
	private byte[] mPhoto = null;
	
	public TypeNameCard() {
		super(1, 0x03, 0x00);
	}
	
	public TypeNameCard(int nLanguage) {
		super(1, nLanguage);
	}
	
	public TypeNameCard(int nVersion, int nLanguage) {
		super(1, nVersion, nLanguage);
	}
	
	/**
	 * Mirrors writeToParcel field for field: the header, then the twelve strings ending with the
	 * memo, then the photo size and bytes.
	 */
	private TypeNameCard(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();		
		mName = in.readString();
		mCompany = in.readString();
		mDepartment = in.readString();
		mJobTitle = in.readString();
		mMobileNumber = in.readString();
		mEmail = in.readString();
		mTelNumber = in.readString();
		mFaxNumber = in.readString();
		mZipCode = in.readString();
		mAddress = in.readString();
		mHomepage = in.readString();
		mKeyword = in.readString();
		
		int nPhotoSize = in.readInt();
		
		// A null photo and an empty photo both travel as size 0 and come back as null.
		if (nPhotoSize > 0) {
			mPhoto = new byte[nPhotoSize];
			in.readByteArray(mPhoto);
		}
	}

	/**
	 * Fixed at 1 regardless of mContentsType; TypeMultiple switches on this value when encoding
	 * its items.
	 */
	@Override
	public int getContentsType() {
		return 1;
	}

	@Override
	protected void setContentsType(int nType) {
		mContentsType = nType;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mVersion);
		out.writeInt(mLanguage);
		out.writeInt(mContentsType);
		out.writeString(mSiteCode);
		out.writeString(mPublicDate);
		out.writeString(mVmPath);		
		out.writeString(mCopyRight);
		out.writeInt(mCftFlag1);
		out.writeString(mName);
		out.writeString(mCompany);
		out.writeString(mDepartment);
		out.writeString(mJobTitle);
		out.writeString(mMobileNumber);
		out.writeString(mEmail);
		out.writeString(mTelNumber);
		out.writeString(mFaxNumber);
		out.writeString(mZipCode);
		out.writeString(mAddress);
		out.writeString(mHomepage);
		out.writeString(mKeyword);
		
		if (mPhoto != null && mPhoto.length > 0) {
			out.writeInt(mPhoto.length);
			out.writeByteArray(mPhoto);
		} else {
			out.writeInt(0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A card with only a name and mobile number. Every other field, including the photo, is set to
	 * null, except the memo, which keeps its earlier value because setMemo ignores null.
	 */
	public boolean setData(String strName, String strMobilePhoneNumber) {
		return setData(strName, strMobilePhoneNumber, null, null, null, null, null, null, null, null, null, null, null);
	}
	
	public boolean setData(
			String strName,
			String strMobilePhoneNumber,
			String strTelephoneNumber,
			String strFaxNumber,
			String strCompany,
			String strDepartment,
			String strJobTitle,
			String strEmail,
			String strZipCode,
			String strAddress,
			String strHomepage,
			String strMemo,
			byte[] photo) {
		
		// A null name rejects the whole call and leaves every field unchanged. Other null
		// arguments clear their fields.
		if (strName == null)
			return false;
		
		mName = strName;
		mMobileNumber = strMobilePhoneNumber;
		mTelNumber = strTelephoneNumber;
		mFaxNumber = strFaxNumber;
		mCompany = strCompany;
		mDepartment = strDepartment;
		mJobTitle = strJobTitle;
		mEmail = strEmail;
		mZipCode = strZipCode;
		mAddress = strAddress;
		mHomepage = strHomepage;
		mPhoto = photo;
		
		// Goes through setMemo so line breaks are normalized; a null memo keeps whatever was set
		// before.
		setMemo(strMemo);
		
		return true;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String strName) {
		mName = strName;
	}
	
	public String getMobilePhoneNumber() {
		return mMobileNumber;
	}
	
	public void setMobilePhoneNumber(String strPhoneNumber) {
		mMobileNumber = strPhoneNumber;
	}
	
	/**
	 * 유선번호
	 */
	public String getTelephoneNumber() {
		return mTelNumber;
	}
	
	/**
	 * 유선번호
	 */
	public void setTelephoneNumber(String strPhoneNumber) {
		mTelNumber = strPhoneNumber;
	}
	
	public String getCompany() {
		return mCompany;
	}
	
	public void setCompany(String strCompany) {
		mCompany = strCompany;
	}
	
	public String getDepartment() {
		return mDepartment;
	}
	
	public void setDepartment(String strDepartment) {
		mDepartment = strDepartment;
	}
	
	public String getJobTitle() {
		return mJobTitle;
	}
	
	public void setJobTitle(String strJobTitle) {
		mJobTitle = strJobTitle;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String strEmail) {
		mEmail = strEmail;
	}
	
	/**
	 * 팩스번호
	 */
	public String getFaxNumber() {
		return mFaxNumber;
	}
	
	/**
	 * 팩스번호
	 */
	public void setFaxNumber(String strFaxNumber) {
		mFaxNumber = strFaxNumber;
	}
	
	public String getZipCode() {
		return mZipCode;
	}
	
	public void setZipCode(String strZipCode) {
		mZipCode = strZipCode;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public void setAddress(String strAddress) {
		mAddress = strAddress;
	}
	
	public String getHomepage() {
		return mHomepage;
	}
	
	public void setHomepage(String strHomepage) {
		mHomepage = strHomepage;
	}

	/**
	 * The memo is stored in the keyword field.
	 */
	public String getMemo() {
		return mKeyword;
	}
	
	/**
	 * The memo is stored in the keyword field, with line breaks normalized to "\n".
	 */
	public void setMemo(String strMemo) {
		// A null argument is ignored, so this cannot clear the memo. "a\r\nb\rc" becomes
		// "a\nb\nc". A "\n\r" pair is matched as \n and then \r, giving two breaks.
		if (strMemo != null)
			mKeyword = strMemo.replaceAll("(\r\n|\r|\n|\n\r)", "\n");
	}
	
	public byte[] getPhoto() {
		return mPhoto;
	}
	
	public void setPhoto(byte[] photo) {
		mPhoto = photo;
	}

	/**
	 * Uses mContentsType rather than getContentsType(). Ids are 100-103 for the header, then 11
	 * name, 15 mobile, 17 telephone, 18 fax, 12 company, 13 department, 14 job title, 16 e-mail,
	 * 19 postal code, 20 address, 21 homepage, 22 memo and 203 photo. Fields are added in that
	 * order, not numeric order.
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
		
		if (mName != null)
			encodingData.addField(11, mName);
			
		if (mMobileNumber != null)
			encodingData.addField(15, mMobileNumber);

		if (mTelNumber != null)
			encodingData.addField(17, mTelNumber);
		
		if (mFaxNumber != null)
			encodingData.addField(18, mFaxNumber);
		
		if (mCompany != null)
			encodingData.addField(12, mCompany);

		if (mDepartment != null)
			encodingData.addField(13, mDepartment);
		
		if (mJobTitle != null)
			encodingData.addField(14, mJobTitle);
		
		if (mEmail != null)
			encodingData.addField(16, mEmail);
		
		if (mZipCode != null)
			encodingData.addField(19, mZipCode);
		
		if (mAddress != null)
			encodingData.addField(20, mAddress);

		if (mHomepage != null)
			encodingData.addField(21, mHomepage);
		
		if (mKeyword != null)
			encodingData.addField(22, mKeyword);
		
		// An empty photo array is still added here, unlike in writeToParcel, which sends it as
		// size 0.
		if (mPhoto != null)
			encodingData.addField(203, mPhoto);

		return encodingData;
	}	
}
