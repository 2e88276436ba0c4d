/*
 * Turns decoded barcode output held by the native decoder into payload bytes, and defines a
 * container for the volumes of a multi-part barcode. The lazily built singleton's
 * getContentsInstance fetches the compressed message from JniManager and, for any type other than
 * QR, returns it without a two-byte "BN" prefix. The nested MultiBarcodeSet stores volumes in a
 * TreeMap keyed by volume number, along with the page metadata they belong to. A volume with
 * different metadata wipes the stored set, and getAllData joins the volumes only once the expected
 * count has arrived.
 */
package com.brivovik.common.code;

import com.brivovik.common.DefineCode;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DecodeResolverByte {
    private static final String TAG = DecodeResolverByte.class.getName();
    private static DecodeResolverByte mInstance = null;

    // Multi bar code set.
    private static MultiBarcodeSet mMultiBarcode = null;

    private DecodeResolverByte() {
    }

    /**
     * Creation happens inside a lock on the class object, so two threads calling this first at the
     * same moment still create one instance.
     */
    public static DecodeResolverByte get() {
        synchronized(DecodeResolverByte.class) {
            if(mInstance == null) {
                mInstance = new DecodeResolverByte();
            }
        }

        return mInstance;
    }

    /**
     * Returns null for BARCODETYPE_QR, when the native side has no message, or when the message
     * does not start with 'B','N'. Example: a 12-byte message of "BN" plus 10 bytes gives a new
     * 10-byte array holding bytes 2 to 11. The prefix check reads indexes 0 and 1 directly, so the
     * message must hold at least two bytes.
     */
    public byte[] getContentsInstance(int nBarcodeType) {
        byte[] bnDataArray = null;
        if (nBarcodeType == DefineCode.BARCODETYPE_QR) {
        } else {
            // BRIVOVIK code: strip the leading "BN" marker.
            byte[] compressMsg = JniManager.get().getCompressMsg();
            if (compressMsg != null) {
                if (compressMsg[0] == 'B' && compressMsg[1] == 'N'){
                    bnDataArray = new byte[compressMsg.length - 2];
                    System.arraycopy(compressMsg, 2, bnDataArray, 0, compressMsg.length - 2);
                }
            }
        }
        return bnDataArray;
    }

    /**
     * Keys are volume numbers in a TreeMap, so every key-listing method below yields ascending
     * order. mTotDataSize is the running byte sum of stored volumes and is the size getAllData
     * allocates.
     */
    @Deprecated
    class MultiBarcodeSet {
        int mPageNo;
        int mVolumeCnt;
        int mTotDataSize;
        int mBarcodeType;
        int mLanguage;
        String mFileName;
        String mPageTitle;
        SortedMap<Integer, UnitSet> mMap;

        class UnitSet {
            byte[] mByteArray = null;

            public UnitSet(byte[] byteArray) {
                mByteArray = byteArray;
            }
            public byte[] getData() {
                return mByteArray;
            }

            public int getSize() {
                return mByteArray.length;
            }
        }

        /**
         * Numbers start at -1 and strings at "". Unless the first addData passes exactly these
         * values, it fails isValid and adopts the caller's metadata.
         */
        public MultiBarcodeSet() {
            this.mPageNo = -1;
            this.mFileName = "";
            this.mPageTitle = "";
            this.mMap = null;
            this.mTotDataSize = 0;
            this.mVolumeCnt = -1;
            this.mBarcodeType = -1;
            this.mLanguage = -1;
        }

        protected void setInfo(int nBarcodeType, int nVolumeCnt, String strPageTitle, String strFileName, int nPageNo, int nLang) {
            this.mPageNo = nPageNo;
            this.mVolumeCnt = nVolumeCnt;
            this.mBarcodeType = nBarcodeType;
            this.mFileName = (strFileName != null ? strFileName : "");
            this.mPageTitle = (strPageTitle != null ? strPageTitle : "");
            this.mLanguage = nLang;
        }

        /**
         * If the metadata differs from what is stored, everything collected so far is dropped
         * first. A volume number already present is ignored, so the first copy wins and its bytes
         * are not counted twice. Example: volume 1 (4 bytes), volume 2 (6 bytes), then volume 2
         * again return 1, 2, 2, and the total stays 10. byteArray must be non-null because its
         * length is read.
         */
        public int addData(int nBarcodeType, int nVolumeCnt, int nCurVolNumber, String strPageTitle, String strFileName, int nPageNo, int nLang, byte[] byteArray) {
            if(isValid(nBarcodeType, nVolumeCnt, strPageTitle, strFileName, nPageNo, nLang) == false) {
                this.clear();
                setInfo(nBarcodeType, nVolumeCnt, strPageTitle, strFileName, nPageNo, nLang);
            }

            if(mMap == null) {
                mMap = new TreeMap<Integer, UnitSet>();
            }

            if(mMap.containsKey(nCurVolNumber) == false) {
                mMap.put(nCurVolNumber, new UnitSet(byteArray));
                mTotDataSize += byteArray.length;
            }

            return mMap.size();
        }

        public void setVolumeSize(int nVolumeCnt) {
            mVolumeCnt = nVolumeCnt;
        }

        public int getVolumeSize() {
            return mVolumeCnt;
        }

        public boolean isEmpty() {
            return (mMap == null || mMap.isEmpty());
        }

        /**
         * Null strings are read as "", the same way setInfo stores them, so null and "" match.
         * After clear() the stored names are null, so this returns false for every input until
         * setInfo runs again.
         */
        protected boolean isValid(int nBarcodeType, int nVolumeCnt, String strPageTitle, String strFileName, int nPageNo, int nLang) {
            String fileName = strFileName;
            String pageTitle = strPageTitle;

            if(fileName == null) {
                fileName = "";
            }
            if(pageTitle == null) {
                pageTitle = "";
            }

            return (   mBarcodeType == nBarcodeType
                    && mPageNo == nPageNo
                    && fileName.equals(mFileName) == true
                    && pageTitle.equals(mPageTitle) == true
                    && mVolumeCnt == nVolumeCnt
                    && mLanguage == nLang
            );
        }

        public boolean isExist(int nVolNumber) {
            return (mMap == null ? false : mMap.containsKey(nVolNumber));
        }

        public byte[] getData(int nVolNumber) {
            return ((mMap == null || mMap.containsKey(nVolNumber) == false) ? null : mMap.get(nVolNumber).getData());
        }

        /**
         * Returns null unless the stored count equals mVolumeCnt and at least one byte is stored.
         * Volumes are copied in order for numbers 1 through mVolumeCnt. Example: volume 1 with 3
         * bytes and volume 2 with 5 bytes, count 2, give an 8-byte array in which volume 2 starts
         * at offset 3.
         */
        public byte[] getAllData() {
            byte[] byteArray = null;

            if(mMap != null && mVolumeCnt == mMap.size() && mTotDataSize > 0) {
                byteArray = new byte[mTotDataSize];
                int dstPos = 0;

                for(int i = 1; i <= mVolumeCnt; i++) {
                    UnitSet item = mMap.get(i);

                    if(item != null) {
                        System.arraycopy(item.getData(), 0, byteArray, dstPos, item.getSize());
                        dstPos += item.getSize();
                    }
                }
            }

            return byteArray;
        }

        /**
         * Ascending volume numbers, or null when none are stored.
         */
        public int[] getVolumeNumbersToIntArray() {
            if(mMap != null && mMap.size() > 0) {
                int idx = 0;
                int[] volumeNumbers = new int[mMap.size()];
                Set<Integer> set = mMap.keySet();
                Iterator<Integer> iter = set.iterator();

                while(iter.hasNext()) {
                    int key = iter.next();

                    volumeNumbers[idx] = key;
                    idx++;
                }

                return volumeNumbers;
            }

            return null;
        }

        public String[] getVolumeNumbersToStringArray() {
            if(mMap != null && mMap.size() > 0) {
                int idx = 0;
                String[] volumeNumbers = new String[mMap.size()];
                Set<Integer> set = mMap.keySet();
                Iterator<Integer> iter = set.iterator();

                while(iter.hasNext()) {
                    volumeNumbers[idx] = Integer.toString(iter.next());
                    idx++;
                }

                return volumeNumbers;
            }

            return null;
        }

        /**
         * Example: stored volumes 4, 1 and 2 give "1, 2, 4"; no volumes give an empty string, not
         * null.
         */
        public String getVolumeNumbersToString() {
            String rtn = "";

            if(mMap != null && mMap.size() > 0) {
                int idx = 0;
                Set<Integer> set = mMap.keySet();
                Iterator<Integer> iter = set.iterator();

                while(iter.hasNext()) {
                    int key = iter.next();

                    if(idx == 0) {
                        rtn += Integer.toString(key);
                    } else {
                        rtn += ", " + Integer.toString(key);
                    }
                    idx++;
                }
            }

            return rtn;
        }
        /**
         * Unlike the constructor, this sets the strings to null, so isValid rejects every call
         * until setInfo restores them.
         */
        public void clear() {
            if(this.mMap != null) {
                this.mMap.clear();
                this.mMap = null;
            }

            this.mPageNo = -1;
            this.mFileName = null;
            this.mPageTitle = null;
            this.mTotDataSize = 0;
            this.mVolumeCnt = -1;
            this.mBarcodeType = -1;
            this.mLanguage = -1;
        }

        /**
         * Counts the distinct volumes received; getAllData compares this with mVolumeCnt.
         */
        public int getDecodedSize() {
            return (this.mMap != null ? this.mMap.size() : 0);
        }

        public int getDataSize() {
            return this.mTotDataSize;
        }
    }
}
