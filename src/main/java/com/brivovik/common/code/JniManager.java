/*
 * Singleton Java front for the voiceyedecode native library, covering barcode reading, field
 * lookup on a decoded message, and barcode and message creation. The static block loads the
 * library once at class initialization and on failure only logs, so mUsable keeps its false
 * initializer. Every public method checks mUsable. When unloaded it skips native code and returns
 * null for arrays, "" for getLibraryVersion, 0 for getFieldCount and getVerifyCodePerPage, and -1
 * for the other int results; void methods do nothing. Natives that take no input, such as
 * getFieldCount or getCompressMsg, depend on state the library keeps from earlier calls, since
 * this class keeps none.
 */
package com.brivovik.common.code;

import android.util.Log;

public class JniManager {
    private static final String TAG = JniManager.class.getName();
    /**
     * Written only by the static initializer and read by every wrapper before any native call.
     */
    private static boolean mUsable = false;
    private static JniManager m_Instance;
    
    public static int CXIMAGE_FORMAT_UNKNOWN = 0;
    public static int CXIMAGE_FORMAT_BMP = 1;
    public static int CXIMAGE_FORMAT_JPG = 3;
    public static int CXIMAGE_FORMAT_PNG = 4;
    public static int CXIMAGE_FORMAT_TIF = 7;
    
    static {
        try {
            // A missing or unloadable library raises UnsatisfiedLinkError, which is caught here so
            // class initialization still succeeds and the wrappers use their fallbacks.
            System.loadLibrary("voiceyedecode"); 
            
            mUsable = true;
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, ule.getMessage() + "");
        }
    }

    // ////////////////////////////////////////////
    //
    // [ CALLED MESSAGE ]
    //
    // ////////////////////////////////////////////
    private native int nativeReadHardtackPhone32BGRA(int[] arPixel, int nWidth, int nHeight, int nCropX, int nCropY, int nCropWidth, int nCropHeight, int nIsAllSearch);
    private native int nativeReadHardtackFromFile(String strImagePath, int nImageType, int nIsAllSearch);
    private native int nativeReadHardtackFromBuffer(byte[] buff, int nImageType, int nIsAllSearch);
    private native int[] nativeReadHardtackYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat, int nIsAllSearch, boolean bUseIntensity, int nUseDetect);
    private native int[] nativeReadHardtackYUVoutCompressData(byte[] arPixel, int nWidth, int nHeight, int nImageFormat, int nIsAllSearch, boolean bUseIntensity, int nUseDetect);
    private native void nativeReleaseDecodeMsg(); // 가장 최신의 Decode Message를 memory에서 release 한다.

    /**
     * Forwards the whole pixel array together with a crop window and nIsAllSearch, all unchanged.
     */
    public int readHardtackPhone32BGRA(int[] arPixel, int nWidth, int nHeight, int nCropX, int nCropY, int nCropWidth, int nCropHeight, int nIsAllSearch) {
        if (!mUsable) {
            return -1;
        }
        return nativeReadHardtackPhone32BGRA(arPixel, nWidth, nHeight, nCropX, nCropY, nCropWidth, nCropHeight, nIsAllSearch);
    }
    
    public int readHardtackFromFile(String strImagePath, int nImageType, int nIsAllSearch) {
        if (!mUsable) {
            return -1;
        }
        return nativeReadHardtackFromFile(strImagePath, nImageType, nIsAllSearch);
    }
    
    /**
     * The only wrapper that checks an argument: a null buffer returns -1 before mUsable is
     * consulted.
     */
    public int readHardtackFromBuffer(byte[] buff, int nImageType, int nIsAllSearch) {
        if (buff == null) {
            return -1;
        }
        if (!mUsable) {
            return -1;
        }
        return nativeReadHardtackFromBuffer(buff, nImageType, nIsAllSearch);
    }
    
    /**
     * Returns the int array from the native reader as is; null when the library is not loaded.
     */
    public int[] readHardtackYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat, int nIsAllSearch, boolean bUseIntensity, int nUseDetect) {
        if (!mUsable) {
            return null;
        }
        return nativeReadHardtackYUV(arPixel, nWidth, nHeight, nImageFormat, nIsAllSearch, bUseIntensity, nUseDetect);
    }

    /**
     * Does nothing when unloaded, so callers need no separate check before it.
     */
    public void releaseDecodeMsg() {
        if (mUsable) {
            nativeReleaseDecodeMsg();
        }
    }

    // ///////////////////////////////////////////////
    //
    // [ CALLED MESSAGE - single barcode data ] 1
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeGetFieldData(int nFieldId); // 선택한 Field ID의 정보를 반환한다.
    private native int nativeGetFieldCount(); // 현재 저장된 Field들 중 유효한 정보를 가지는 Field의 수를 반환한다.
    private native byte[] nativeGetFieldByIndex(int nFieldIndex); // 선택한 index에 해당하는 Field 정보를 반환한다.
    private native int nativeGetFieldIdByIndex(int nFieldIndex); // 선택한 index에 해당하는 Field ID를 반환한다.
    /**
     * The field getters take only an id or an index and read from whatever message the native side
     * currently stores.
     */
    public byte[] getFieldData(int nFieldId) {
        if (!mUsable) {
            return null;
        }
        return nativeGetFieldData(nFieldId);
    }

    /**
     * With the fallback of 0, an index loop from 0 to getFieldCount()-1 runs no times, so
     * getFieldByIndex and getFieldIdByIndex are never reached when unloaded.
     */
    public int getFieldCount() {
        if (!mUsable) {
            return 0;
        }
        return nativeGetFieldCount();
    }

    public byte[] getFieldByIndex(int nFieldIndex) {
        if (!mUsable) {
            return null;
        }
        return nativeGetFieldByIndex(nFieldIndex);
    }

    public int getFieldIdByIndex(int nFieldIndex) {
        if (!mUsable) {
            return -1;
        }
        return nativeGetFieldIdByIndex(nFieldIndex);
    }

    // ///////////////////////////////////////////////
    //
    // [ CALLED MESSAGE - single barcode data ] 2
    //
    // ///////////////////////////////////////////////
    private native void nativeSetLogPath(String strPath, int isLogWrite, int isImgWrite);
    private native byte[] nativeDecompressArrayArray(byte[] compressData);
    private native int nativeDecompressArrayArrayAndMakeMsg(byte[] compressData);
    private native int nativeParseADMsg(byte[] msgData);

    /**
     * The log flags are ints, not booleans, and pass to native code unchanged.
     */
    public void setLogPath(String strPath, int isLogWrite, int isImgWrite) {
        if (mUsable) {
            nativeSetLogPath(strPath, isLogWrite, isImgWrite);
        }
    }

    /**
     * Returns the decompressed bytes directly, while decompressArrayArrayAndMakeMsg below returns
     * only an int for the same kind of input.
     */
    public byte[] decompressArrayArray(byte[] compressData) {
        if (!mUsable) {
            return null;
        }
        return nativeDecompressArrayArray(compressData);
    }
    
    public int decompressArrayArrayAndMakeMsg(byte[] compressData) {
        if (!mUsable) {
            return -1;
        }
        return nativeDecompressArrayArrayAndMakeMsg(compressData);
    }
    
    public int parseADMsg(byte[] msgData) {
        if (!mUsable) {
            return -1;
        }
        return nativeParseADMsg(msgData);
    }

    // ///////////////////////////////////////////////
    //
    // [ CALLED MESSAGE - single barcode data ] 3
    // Sub Decoding - data of single infos.
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeGetMultiLangField(int fieldId, int nLanguage, int infoType);
    private native byte[] nativeGetMultiLangFieldByLangIndex(int idxLangage, int fieldId, int infoType);
    private native byte[] nativeGetMultiLangFieldByIndex(int fieldId, int idxField, int idxLangage, int infoType);

    /**
     * The third argument, named nFieldBytes here, is forwarded as the native parameter infoType.
     */
    public byte[] getMultiLangField(int nFieldId, int nLanguage, int nFieldBytes) {
        if (!mUsable) {
            return null;
        }
        return nativeGetMultiLangField(nFieldId, nLanguage, nFieldBytes);
    }

    /**
     * Argument order differs from getMultiLangField: the language index comes first, then the
     * field id.
     */
    public byte[] getMultiLangFieldByLangIndex(int nLanguageIndex, int nFieldId, int nFieldBytes) {
        if (!mUsable) {
            return null;
        }
        return nativeGetMultiLangFieldByLangIndex(nLanguageIndex, nFieldId, nFieldBytes);
    }

    /**
     * Takes both a field id and a field index, forwarded in the same order as the native
     * declaration.
     */
    public byte[] getMultiLangFieldByIndex(int nFieldId, int nFieldIndex, int nLanguage, int nFieldBytes) {
        if (!mUsable) {
            return null;
        }
        return nativeGetMultiLangFieldByIndex(nFieldId, nFieldIndex, nLanguage, nFieldBytes);
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 1 - normal volume ]
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeMakeBarcode(int nType, int nLanguage, int nWidth, int nHeight, int nMaxHeight, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray);
    private native byte[] nativeMakeVolumeBarcode(int nType, int nLanguage, int nWidth, int nHeight, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray);
    private native void nativeFreeVolumeBarcodeImage(int nVolumeCnt);
    private native byte[] nativeGetBarcodeImage(int nImageIndex);

    /**
     * The only creation call that takes both nHeight and nMaxHeight. The nFieldArrayArray table
     * and the data bytes pass through untouched, so their layout is defined by the native side.
     */
    public byte[] makeBarcode(int nType, int nLanguage, int nWidth, int nHeight, int nMaxHeight, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return null;
        }
        return nativeMakeBarcode(nType, nLanguage, nWidth, nHeight, nMaxHeight, nDpi, nFieldArrayArray, byteDataArray);
    }
    
    /**
     * makeVolumeBarcode, getBarcodeImage and freeVolumeBarcodeImage only forward to native code,
     * so any image data shared between them lives in the library, not in this class.
     */
    public byte[] makeVolumeBarcode(int nType, int nLanguage, int nWidth, int nHeight, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return null;
        }
        return nativeMakeVolumeBarcode(nType, nLanguage, nWidth, nHeight, nDpi, nFieldArrayArray, byteDataArray);
    }

    /**
     * Takes a count rather than an index; does nothing when unloaded.
     */
    public void freeVolumeBarcodeImage(int nVolumeCnt) {
        if (mUsable) {
            nativeFreeVolumeBarcodeImage(nVolumeCnt);
        }
    }
    
    public byte[] getBarcodeImage(int nImageIndex) {
        if (!mUsable) {
            return null;
        }
        return nativeGetBarcodeImage(nImageIndex);
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 2 - adjust ]
    //
    // ///////////////////////////////////////////////
    private native int nativeEstimateHardtackCodeHeight(int nType, int nLanguage, int nWidth, int nDpi, int nFieldArrayArray[][], byte byteDataArray[]);
    private native byte[] nativeMakeBarcodeAdjust(int nType, int nLanguage, int nWidth, int nDpi, int nFieldArrayArray[][], byte byteDataArray[]);
    private native int nativeMakeVolumeBarcodeMsg(int nType, int nLanguage, int nWidth, int nHeight, int nDpi, int nFieldArrayArray[][], byte byteDataArray[]);
    private native byte[] nativeGetVolatileBarcode(int nImageIndex);
    private native void nativeFreeVolumeBarcodeMsg();

    /**
     * Takes no height argument, unlike makeVolumeBarcodeMsg, and returns -1 when unloaded.
     */
    public int estimateHardtackCodeHeight(int nType, int nLanguage, int nWidth, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return -1;
        }
        return nativeEstimateHardtackCodeHeight(nType, nLanguage, nWidth, nDpi, nFieldArrayArray, byteDataArray);
    }
    
    /**
     * Same inputs as estimateHardtackCodeHeight, but returns barcode bytes instead of an int.
     */
    public byte[] makeBarcodeAdjust(int nType, int nLanguage, int nWidth, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return null;
        }
        return nativeMakeBarcodeAdjust(nType, nLanguage, nWidth, nDpi, nFieldArrayArray, byteDataArray);
    }

    /**
     * Returns an int instead of bytes. getVolatileBarcode and freeVolumeBarcodeMsg take no message
     * input, so they act on whatever the library holds.
     */
    public int makeVolumeBarcodeMsg(int nType, int nLanguage, int nWidth, int nHeight, int nDpi, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return -1;
        }
        return nativeMakeVolumeBarcodeMsg(nType, nLanguage, nWidth, nHeight, nDpi, nFieldArrayArray, byteDataArray);
    }

    public byte[] getVolatileBarcode(int nImageIndex) {
        if (!mUsable) {
            return null;
        }
        return nativeGetVolatileBarcode(nImageIndex);
    }

    public void freeVolumeBarcodeMsg() {
        if (mUsable) {
            nativeFreeVolumeBarcodeMsg();
        }
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 3 - wbxml subElement ]
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeGetWbXmlSubElementAll(int nType, int nFieldId);
    private native byte[] nativeGetWbXmlWordSubElementAll(int nType, int nFieldId);
    private native int nativeParseSubADMsg(int nFieldIndex);
    private native int nativeParseWbXmlSubADMsg(int nFieldId, int nFieldIndex);

    /**
     * The two WbXml getters differ only in which native function they call; the arguments pass
     * through unchanged.
     */
    public byte[] getWbXmlSubElementAll(int nType, int nFieldId) {
        if (!mUsable) {
            return null;
        }
        return nativeGetWbXmlSubElementAll(nType, nFieldId);
    }

    public byte[] getWbXmlWordSubElementAll(int nType, int nFieldId) {
        if (!mUsable) {
            return null;
        }
        return nativeGetWbXmlWordSubElementAll(nType, nFieldId);
    }

    /**
     * Selects by field index only, whereas parseWbXmlSubADMsg also takes a field id.
     */
    public int parseSubADMsg(int nFieldIndex) {
        if (!mUsable) {
            return -1;
        }
        return nativeParseSubADMsg(nFieldIndex);
    }

    public int parseWbXmlSubADMsg(int nFieldId, int nFieldIndex) {
        if (!mUsable) {
            return -1;
        }
        return nativeParseWbXmlSubADMsg(nFieldId, nFieldIndex);
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 4 - change ]
    //
    // ///////////////////////////////////////////////
    private native void nativeChangeToMainADMsg();

    /**
     * Takes no arguments and returns nothing, so its whole effect is inside the native library.
     */
    public void changeToMainADMsg() {
        if (mUsable) {
            nativeChangeToMainADMsg();
        }
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 5 - add MultipleType ]
    //
    // ///////////////////////////////////////////////
    private native int nativePrepareMultipleType(int nLanguage);
    private native int nativeAddMultipleSubType(int nType, int nLanguage, int nFieldArrayArray[][], byte byteDataArray[]);
    private native byte[] nativeMakeMultipleTypeBarcode(int nLanguage, int nWidth, int nHeight, int nDpi);
    private native int nativeMakeMultipleTypeMsg(int nLanguage, int nWidth, int nHeight, int nDpi);

    /**
     * prepareMultipleType, addMultipleSubType, makeMultipleTypeBarcode and makeMultipleTypeMsg
     * keep no Java-side state, so the native library decides any required call order among them.
     */
    public int prepareMultipleType(int nLanguage) {
        if (!mUsable) {
            return -1;
        }
        return nativePrepareMultipleType(nLanguage);
    }

    public int addMultipleSubType(int nType, int nLanguage, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return -1;
        }
        return nativeAddMultipleSubType(nType, nLanguage, nFieldArrayArray, byteDataArray);
    }

    public byte[] makeMultipleTypeBarcode(int nLanguage, int nWidth, int nHeight, int nDpi) {
        if (!mUsable) {
            return null;
        }
        return nativeMakeMultipleTypeBarcode(nLanguage, nWidth, nHeight, nDpi);
    }

    public int makeMultipleTypeMsg(int nLanguage, int nWidth, int nHeight, int nDpi) {
        if (!mUsable) {
            return -1;
        }
        return nativeMakeMultipleTypeMsg(nLanguage, nWidth, nHeight, nDpi);
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 6 - make compress memory ]
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeMakeCompressMsg(int nType, int nLanguage, int nFieldArrayArray[][], byte byteDataArray[]);
    private native int nativeMakeVolumeBarcodeMsgLimitedSize(int nType, int nLanguage, int nMaxSize, int nFieldArrayArray[][], byte byteDataArray[]);
    private native byte[] nativeGetVolumeBarcodeMsg(int nMsgIndex);

    /**
     * Builds a compressed message with no width, height or dpi argument.
     */
    public byte[] makeCompressMsg(int nType, int nLanguage, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return null;
        }
        return nativeMakeCompressMsg(nType, nLanguage, nFieldArrayArray, byteDataArray);
    }

    /**
     * Like makeVolumeBarcodeMsg, but bounded by nMaxSize instead of width, height and dpi;
     * getVolumeBarcodeMsg then takes an index, not a message.
     */
    public int makeVolumeBarcodeMsgLimitedSize(int nType, int nLanguage, int nMaxSize, int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return -1;
        }
        return nativeMakeVolumeBarcodeMsgLimitedSize(nType, nLanguage, nMaxSize, nFieldArrayArray, byteDataArray);
    }

    public byte[] getVolumeBarcodeMsg(int nMsgIndex) {
        if (!mUsable) {
            return null;
        }
        return nativeGetVolumeBarcodeMsg(nMsgIndex);
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 7 - deck make card ]
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeMakeVolumeBarcodeForDeck(int nType, int nLanguage, int nFirstWidth, int nFirstHeight, int nSecondWidth, int nSecondHeight, int nDpi, int nFieldArrayArray[][],
            byte byteDataArray[]);
    private native byte[] nativeGetBarcodeImageForDeck(int nVolumeType, int nImageIndex);

    /**
     * Takes separate width and height pairs for a first and a second image, with one dpi shared by
     * both.
     */
    public byte[] makeVolumeBarcodeForDeck(int nType, int nLanguage, int nFirstWidth, int nFirstHeight, int nSecondWidth, int nSecondHeight, int nDpi,
            int[][] nFieldArrayArray, byte[] byteDataArray) {
        if (!mUsable) {
            return null;
        }
        return nativeMakeVolumeBarcodeForDeck(nType, nLanguage, nFirstWidth, nFirstHeight, nSecondWidth, nSecondHeight, nDpi, nFieldArrayArray, byteDataArray);
    }

    public byte[] getBarcodeImageForDeck(int nVolumeType, int nImageIndex) {
        if (!mUsable) {
            return null;
        }
        return nativeGetBarcodeImageForDeck(nVolumeType, nImageIndex);
    }

    // ///////////////////////////////////////////////
    //
    // [ MAKING MESSAGE 8 - deck compress data]
    //
    // ///////////////////////////////////////////////
    private native int[] nativeReadHardtackYUVWidthCompressMsg(byte[] arPixel, int nWidth, int nHeight, int nImageFormat);
    private native byte[] nativeGetCompressMsg();

    /**
     * Unlike readHardtackYUV, it takes no search, intensity or detect arguments.
     */
    public int[] readHardtackYUVWidthCompressMsg(byte[] arPixel, int nWidth, int nHeight, int nImageFormat) {
        if (!mUsable) {
            return null;
        }
        return nativeReadHardtackYUVWidthCompressMsg(arPixel, nWidth, nHeight, nImageFormat);
    }

    /**
     * Takes no input and returns whatever message the library holds; DecodeResolverByte reads its
     * first two bytes for a "BN" prefix.
     */
    public byte[] getCompressMsg() {
        if (!mUsable) {
            return null;
        }
        return nativeGetCompressMsg();
    }

    // ///////////////////////////////////////////////
    //
    // [ read code data from file or image buffer ]
    //
    // ///////////////////////////////////////////////
    private native byte[] nativeReadHardtackCodeFileArray(String strPath, int nImageType);
    private native byte[] nativeReadHardtackCodeArrayArray(byte[] byteImageBuff, int nImageType);

    /**
     * Reads from a file path, whereas readHardtackCodeArrayArray reads from an image byte buffer
     * already in memory.
     */
    public byte[] readHardtackCodeFileArray(String strPath, int nImageType) {
        if (!mUsable) {
            return null;
        }
        return nativeReadHardtackCodeFileArray(strPath, nImageType);
    }

    public byte[] readHardtackCodeArrayArray(byte[] byteImageBuff, int nImageType) {
        if (!mUsable) {
            return null;
        }
        return nativeReadHardtackCodeArrayArray(byteImageBuff, nImageType);
    }
    
    private native int nativeGetVerifyCodePerPage();
    
    /**
     * Falls back to 0, like getFieldCount, rather than the -1 used by most int wrappers.
     */
    public int getVerifyCodePerPage() {
        if (!mUsable) {
            return 0;
        }
        return nativeGetVerifyCodePerPage();
    }
    
    /**
     * Same arguments as readHardtackYUV, but routed to a separate native reader.
     */
    public int[] readHardtackYUVoutCompressData(byte[] arPixel, int nWidth, int nHeight, int nImageFormat, int nIsAllSearch, boolean bUseIntensity, int nUseDetect) {
        if (!mUsable) {
            return null;
        }
        return nativeReadHardtackYUVoutCompressData(arPixel, nWidth, nHeight, nImageFormat, nIsAllSearch, bUseIntensity, nUseDetect);
    }
    
    private native String nativeGetLibraryVersion();
    
    /**
     * The fallback is "" rather than null when unloaded.
     */
    public String getLibraryVersion() {
        if (!mUsable) {
            return "";
        }
        return nativeGetLibraryVersion();
    }

    private JniManager() {
    }

    /**
     * Created lazily under a lock on the class. The natives are instance methods, so every call
     * goes through this one object.
     */
    public static JniManager get() {
        synchronized(JniManager.class) {
            if(m_Instance == null) {
                m_Instance = new JniManager();
            }
        }

        return m_Instance;
    }

}
