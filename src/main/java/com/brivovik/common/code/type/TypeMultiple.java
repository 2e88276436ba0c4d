/*
 * A container record with type code 18. It holds an ordered list of other ContentsType items next
 * to the shared header. Items are added with addField and read by index or as the live list. For
 * transport it writes the header, a count, the items' type codes, then each item as a parcelable;
 * the private constructor reads them back in that order. Encoding is split: getEncodingData covers
 * only the container's header, and getSubEncodingDataList encodes each item separately.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;

import java.util.ArrayList;

public class TypeMultiple extends ContentsType {

	private final static String TAG = TypeMultiple.class.getName();

	public static final Parcelable.Creator<TypeMultiple> CREATOR = new Parcelable.Creator<TypeMultiple>()
	{
		public TypeMultiple createFromParcel(Parcel in) {return new TypeMultiple(in);}
		public TypeMultiple[] newArray(int size) {return new TypeMultiple[size];}
	};

	/**
	 * The items' type codes. They are rebuilt from the list on every writeToParcel, and after
	 * unparceling they hold the codes that were read.
	 */
	private int[] mSubTypeArray = null;
	private ArrayList<ContentsType> mSubContentsList = null;

	public TypeMultiple() {
		super(18, 0x03, 0x00);
	}
	
	public TypeMultiple(int nLanguage) {
		super(18, nLanguage);
	}
	
	public TypeMultiple(int nVersion, int nLanguage) {
		super(18, nVersion, nLanguage);
	}
	
	private TypeMultiple(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		
		int nSize = in.readInt();
		
		// The parcel holds a count, the type codes, then one parcelable per code.
		if (nSize > 0) {
			mSubTypeArray = new int[nSize];
			in.readIntArray(mSubTypeArray);
			
			mSubContentsList = new ArrayList<ContentsType>();
			
			// The switch only picks a class loader. readParcelable resolves the concrete class
			// from the parcel itself, and the default case uses ContentsType's loader.
			for (int i=0; i<nSize; i++) {
				switch (mSubTypeArray[i]) {
				case 1:
					TypeNameCard namecard = in.readParcelable(TypeNameCard.class.getClassLoader());
					mSubContentsList.add(namecard);					
					break;
					
				case 2:
					TypeText text = in.readParcelable(TypeText.class.getClassLoader());
					mSubContentsList.add(text);
					break;
					
				case 21:
					TypeSchedule schedule = in.readParcelable(TypeSchedule.class.getClassLoader());
					mSubContentsList.add(schedule);
					break;
					
				case 22:
					TypeUrl url = in.readParcelable(TypeUrl.class.getClassLoader());
					mSubContentsList.add(url);
					break;
					
				default:
					mSubContentsList.add(in.readParcelable(ContentsType.class.getClassLoader()));
					break;
				}				
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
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
		
		if (mSubContentsList != null && mSubContentsList.size() > 0) {
			mSubTypeArray = new int[mSubContentsList.size()];
			
			for (int i=0; i<mSubContentsList.size(); i++) {
				// Codes come from each item's mContentsType field, whereas getSubEncodingDataList
				// switches on getContentsType(). For TypeNameCard and TypeFilePacking, their
				// constructors make the two equal.
				mSubTypeArray[i] = mSubContentsList.get(i).mContentsType;
			}
			
			out.writeInt(mSubTypeArray.length);
			out.writeIntArray(mSubTypeArray);
			
			for (int i=0; i<mSubContentsList.size(); i++) {
				out.writeParcelable(mSubContentsList.get(i), 0);
			}
		} else {
			// A zero count marks a null or empty list, so the reader creates neither the code
			// array nor the list.
			out.writeInt(0);
		}
	}	
	
	@Override
	public int getContentsType() {
		return 18;
	}

	@Override
	protected void setContentsType(int nType) {
		mContentsType = nType;
	}
	
	public int getFieldCount() {
		return mSubContentsList != null ? mSubContentsList.size() : 0;
	}
	
	/**
	 * Past the end this returns null, but a negative index reaches ArrayList.get and throws
	 * IndexOutOfBoundsException.
	 */
	public ContentsType getFieldData(int nIdx) { 		
		return (mSubContentsList != null && mSubContentsList.size() > nIdx) ? mSubContentsList.get(nIdx) : null;
	}

	/**
	 * A null item is refused with false. The list is created on the first successful add.
	 */
	public boolean addField(ContentsType contents) {
		if (contents == null)
			return false;

		if (mSubContentsList == null) {
			mSubContentsList = new ArrayList<ContentsType>(); 
		}

		return mSubContentsList.add(contents);
	}

	/**
	 * Hands out the internal list itself, so caller changes affect later parceling and encoding.
	 * It is null until an item is added or unparceled.
	 */
	public ArrayList<ContentsType> getFieldDataList() {
		return mSubContentsList;
	}

	/**
	 * Only the four header fields go into this EncodeData; items are encoded by
	 * getSubEncodingDataList.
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

		return encodingData;
	}	

	/**
	 * Returns null, not an empty list, when there are no items. Items with codes 1, 2, 21, 22 and
	 * 33 are cast to their classes and encoded. Other codes are left out, so three items with
	 * codes 1, 33 and 18 yield two entries.
	 */
	public ArrayList<EncodeData> getSubEncodingDataList() {
		if(mSubContentsList == null || mSubContentsList.size() < 1)
			return null;		
		
		ArrayList<EncodeData> encodingList = new ArrayList<EncodeData>();
		
		for (int i=0; i<mSubContentsList.size(); i++)
		{
			// Each item is encoded as its own type; other codes add nothing.
			switch (mSubContentsList.get(i).getContentsType()) {
				case 1:
					encodingList.add(((TypeNameCard)mSubContentsList.get(i)).getEncodingData());
					break;
					
				case 2:
					encodingList.add(((TypeText)mSubContentsList.get(i)).getEncodingData());
					break;
					
				case 21:
					encodingList.add(((TypeSchedule)mSubContentsList.get(i)).getEncodingData());
					break;
					
				case 22:
					encodingList.add(((TypeUrl)mSubContentsList.get(i)).getEncodingData());
					break;
					
				case 33:
					encodingList.add(((TypeFilePacking)mSubContentsList.get(i)).getEncodingData());
					break;
					
				default:
					break;
			}
		}

		return encodingList;
	}
}
