/*
 * Reassembles one payload split over several scanned codes. setData stores each volume in a map
 * sorted by number, and updateVolumeInfo mirrors the map into the inherited decoded count and
 * numbers. getAllData joins the volumes once all of them are present. A change of GUID or count
 * resets the set through clear, and parceling writes the map entries so a partial set survives
 * being passed between components.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The volumes of one packed code (type code 28) gathered as they are scanned. Volumes belong
 * together by their GUID and count; the inherited volume size, decoded size, volume numbers and
 * current number follow each setData.
 */
public class TypeVolume extends ContentsType {
	
	public static final Parcelable.Creator<TypeVolume> CREATOR = new Parcelable.Creator<TypeVolume>()
	{
		public TypeVolume createFromParcel(Parcel in) {return new TypeVolume(in);}
		public TypeVolume[] newArray(int size) {return new TypeVolume[size];}
	};

	private String mGuid = null;
	/**
	 * TreeMap keeps its keys ascending, so iteration, mDecodedNumbers and getAllData follow volume
	 * order whatever the scan order.
	 */
	private SortedMap<Integer, byte[]> mVolumeMap = new TreeMap<Integer, byte[]>();
	
	public TypeVolume(int nLanguage) {
		super(28, nLanguage);
	}
	
	/**
	 * Reads in the same order writeToParcel writes: header, GUID, count, current number, then each
	 * held volume's number and bytes.
	 */
	private TypeVolume(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();		
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();		
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		mGuid = in.readString();
		mTotVolumeCnt = in.readInt();
		mCurVolumeNumber = in.readInt();
		
		// The entry count comes first, then the number and byte pairs, matching the loop in
		// writeToParcel.
		int nSize = in.readInt();
		
		for (int i=0; i<nSize; i++) {
			int nNumber = in.readInt();
			mVolumeMap.put(nNumber, in.createByteArray());
		}
		// Rebuilds mDecodedCnt and mDecodedNumbers from the restored map, since they are not
		// written to the Parcel.
		updateVolumeInfo();
	}

	@Override
	public int getContentsType() {
		return 28;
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
		out.writeString(mGuid);
		out.writeInt(mTotVolumeCnt);
		out.writeInt(mCurVolumeNumber);
		// The map size goes before the entries so the reader knows how many pairs follow.
		out.writeInt(mVolumeMap.size());
		
		Iterator<Integer> iter = mVolumeMap.keySet().iterator();
		while (iter.hasNext()) {
			int nNumber = iter.next();
			out.writeInt(nNumber);
			out.writeByteArray(mVolumeMap.get(nNumber));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Keeps volume nNumber of nCount. A volume of another GUID or count starts a new set; a
	 * volume number already held is ignored. Returns the number of volumes held, or -1 when the
	 * count or number is out of range or there are no bytes. For example volumes 1 and 3 of 3
	 * give 2, then volume 2 gives 3.
	 */
	public int setData(int nCount, String strGuid, int nNumber, byte[] data) {
		// Rejects cases such as volume 4 of 3, volume 0 or a count of 0 before any state changes.
		if (nCount < 1 || nNumber < 1 || nNumber > nCount || data == null)
			return -1;
		
		// Two null GUIDs count as equal. After clear the count is 0, so any valid call starts a
		// new set.
		if (nCount != mTotVolumeCnt || (strGuid == null ? mGuid != null : !strGuid.equals(mGuid))) {
			clear();
			mGuid = strGuid;
			mTotVolumeCnt = nCount;
		}
		
		// A rescanned volume keeps its first bytes; the new data is dropped, but that volume still
		// becomes the current number.
		if (!mVolumeMap.containsKey(nNumber))
			mVolumeMap.put(nNumber, data);
		
		mCurVolumeNumber = nNumber;
		updateVolumeInfo();
		
		return mVolumeMap.size();
	}
	
	/**
	 * The volumes joined in number order, e.g. volume 1 of 10 bytes then volume 2 of 5 bytes give
	 * 15 bytes; null until every volume is held.
	 */
	public byte[] getAllData() {
		// Numbers are limited to 1 through the count, so a map holding count entries has every
		// volume exactly once.
		if (mTotVolumeCnt < 1 || mVolumeMap.size() != mTotVolumeCnt)
			return null;
		
		int nTotSize = 0;
		for (byte[] data : mVolumeMap.values())
			nTotSize += data.length;
		
		byte[] allData = new byte[nTotSize];
		int nPos = 0;
		for (byte[] data : mVolumeMap.values()) {
			System.arraycopy(data, 0, allData, nPos, data.length);
			nPos += data.length;
		}
		
		return allData;
	}
	
	/**
	 * Drops every volume, the GUID and the count.
	 */
	public void clear() {
		mVolumeMap.clear();
		mGuid = null;
		mTotVolumeCnt = 0;
		// -1 marks that there is no current volume.
		mCurVolumeNumber = -1;
		updateVolumeInfo();
	}
	
	private void updateVolumeInfo() {
		mDecodedCnt = mVolumeMap.size();
		// The numbers are null rather than an empty array when no volume is held.
		mDecodedNumbers = null;
		
		if (mDecodedCnt > 0) {
			mDecodedNumbers = new int[mDecodedCnt];
			int idx = 0;
			for (int nNumber : mVolumeMap.keySet())
				mDecodedNumbers[idx++] = nNumber;
		}
	}
}
