/*
 * A file-packing record with type code 33. On top of the ContentsType header it carries a file's
 * name, extension, MIME type, raw bytes and a type version. It crosses processes as a Parcel, and
 * the private constructor must read fields in exactly the order writeToParcel writes them.
 * getEncodingData turns it into an EncodeData, adding each set field under a numeric field id.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;

public class TypeFilePacking extends ContentsType {
	
	public static final Parcelable.Creator<TypeFilePacking> CREATOR = new Parcelable.Creator<TypeFilePacking>()
	{
		public TypeFilePacking createFromParcel(Parcel in) {return new TypeFilePacking(in);}
		public TypeFilePacking[] newArray(int size) {return new TypeFilePacking[size];}
	};

	private int mTypeVersion = 0x01;
	private String mFileName = null;
	private String mFileExt = null;
	private String mMimeType = null;	
	private byte[] mFileData = null;
	
	public TypeFilePacking() {
		super(33, 0x03, 0x00);
	}
	
	public TypeFilePacking(int nLanguage) {
		super(33, nLanguage);
	}
	
	public TypeFilePacking(int nVersion, int nLanguage) {
		super(33, nVersion, nLanguage);
	}
	
	/**
	 * Reads back what writeToParcel wrote, field for field. Adding or reordering a field on one
	 * side only shifts every later read.
	 */
	private TypeFilePacking(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 =  in.readInt();
		mTypeVersion = in.readInt();
		mFileName = in.readString();
		mFileExt = in.readString();
		mMimeType = in.readString();
		
		int nSize = in.readInt();
		
		// A size of 0 stands for both a null and an empty array, so both come back as null.
		// writeByteArray also stores its own length, so the explicit count only sizes the
		// destination array.
		if (nSize > 0) {
			mFileData = new byte[nSize];
			in.readByteArray(mFileData);
		}		
	}

	/**
	 * Returns 33 even if a parcel carried another mContentsType, while getEncodingData uses
	 * mContentsType.
	 */
	@Override
	public int getContentsType() {
		return 33;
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
		out.writeInt(mTypeVersion);
		out.writeString(mFileName);
		out.writeString(mFileExt);
		out.writeString(mMimeType);

		
		if (mFileData != null && mFileData.length > 0) {
			out.writeInt(mFileData.length);
			out.writeByteArray(mFileData);
		} else {
			out.writeInt(0);
		}		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The name, extension, MIME type and type version are set even when fileData is null. The
	 * return value only reports whether the bytes were taken.
	 */
	public boolean setData(int nTypeVersion, byte[] fileData, String strFileName, String strFileExt, String strMimeType) {
		mTypeVersion = nTypeVersion;
		mFileName = strFileName;
		mFileExt = strFileExt;
		mMimeType = strMimeType;
		
		return setFileData(fileData);
	}

	public byte[] getFileData() {
		return mFileData;
	}
	
	/**
	 * Keeps the caller's array reference. A null argument leaves any previous bytes in place and
	 * returns false.
	 */
	public boolean setFileData(byte[] fileData) {
		if (fileData == null)
			return false;
		
		mFileData = fileData;
		
		return true;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public void setFileName(String strFileName) {
		mFileName = strFileName;
	}
	
	public String getFileExt() {
		return mFileExt;
	}
	
	public void setFileExt(String strFileExt) {
		mFileExt = strFileExt;
	}

	public String getMimeType() {
		return mMimeType;
	}
	
	public void setMimeType(String strMimeType) {
		mMimeType = strMimeType;
	}
	
	/**
	 * Null fields are skipped rather than added empty. The header goes first, then the type
	 * version and optional flag, then the file metadata, and the bytes come last under id 203.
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
		
		// The type version is always written, cut to its low 8 bits; the flag below only when
		// some bit is set.
		encodingData.addField(11, (byte) mTypeVersion, true);		
		
		if (mCftFlag1 != 0) {
			encodingData.addField(106, (byte) mCftFlag1, true);
		}
		
		if (mFileName != null)
			encodingData.addField(13, mFileName);
		
		if (mFileExt != null)
			encodingData.addField(12, mFileExt);
		
		if (mMimeType != null)
			encodingData.addField(14, mMimeType);

		if (mFileData != null)
			encodingData.addField(203, mFileData);

		return encodingData;
	}	
}
