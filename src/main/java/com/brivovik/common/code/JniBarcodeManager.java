/*
 * Thin singleton wrapper over native one-dimensional and QR code readers in the vebarcode library.
 * The static block loads the library once at class initialization and records the outcome in
 * mUsable; a load failure is logged, not thrown. When loading failed, each read method returns
 * null without touching native code; otherwise it returns the native result unchanged.
 */
package com.brivovik.common.code;

import android.util.Log;

public class JniBarcodeManager {
	private static final String TAG = JniBarcodeManager.class.getName();
	private static boolean mUsable = false;
	private static JniBarcodeManager m_Instance;
	
	static {
		try {
			System.loadLibrary("vebarcode");
			mUsable = true; 
		} catch (UnsatisfiedLinkError ule) {
			mUsable = false; 
			Log.e(TAG, ule.getMessage() + ""); 
		}
	}
	
	public String readOneDimBarcodeYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat) {
		if (!mUsable) {
			return null;
		}
		
		return nativeReadOneDimBarcodeYUV(arPixel, nWidth, nHeight, nImageFormat);
	}
	
	public String readQrCodeYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat) {
		if (!mUsable) {
			return null;
		}
		
		return nativeReadQrCodeYUV(arPixel, nWidth, nHeight, nImageFormat);
	}
	
	/**
	 * Takes packed int pixels instead of a byte frame, so it has no image-format argument.
	 */
	public String readQrCodePixel(int[] arPixel, int nWidth, int nHeight) {
		if (!mUsable) {
			return null;
		}
		
		return nativeReadQrCodePixel(arPixel, nWidth, nHeight);
	}
	
	private native String nativeReadOneDimBarcodeYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat);
	private native String nativeReadQrCodePixel(int[] arPixel, int nWidth, int nHeight);
	private native String nativeReadQrCodeYUV(byte[] arPixel, int nWidth, int nHeight , int nImageFormat);
	
	private JniBarcodeManager() {
	}
	
	public static JniBarcodeManager get() {
        synchronized(JniBarcodeManager.class) {
            if(m_Instance == null) {
                m_Instance = new JniBarcodeManager();
            }
        }
 
        return m_Instance;
    }

}
