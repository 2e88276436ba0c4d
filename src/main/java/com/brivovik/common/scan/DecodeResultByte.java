/*
 * Holds a byte-array decode outcome, with the same native error code, intensity range and
 * detection box as DecodeResult. BrivovikDecodeByteManager sets all of these right after
 * construction. Its onPostExecute checks the data first, then max intensity, then error type.
 */
package com.brivovik.common.scan;

import android.graphics.Rect;

/**
 * Byte-array counterpart of DecodeResult. As BrivovikDecodeByteManager sets it, error type 1 is
 * success with data, 0 is an unknown barcode with null data, and -1 is a failed read.
 */
public class DecodeResultByte {
    /**
     * Starts at -1, but the only constructor always overwrites it.
     */
    private int mErrorType = -1;
    private int mErrorCode = 0;
    private int mMinIntensity = 0;
    private int mMaxIntensity = 0;
    private byte[] mByteArray = null;
    private int mDetectStatus = -1;
    private Rect mDetectRect;
    private int mMoveDirection = 0;

    public DecodeResultByte(byte[] byteArray, int errorType) {
        this.mByteArray = byteArray;
        this.mErrorType = errorType;
    }

    public byte[] getByteData() {
        return mByteArray;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getMinIntensity() {
        return mMinIntensity;
    }

    public int getMaxIntensity() {
        return mMaxIntensity;
    }

    public void setErrorCode(int nErrorCode) {
        this.mErrorCode = nErrorCode;
    }

    public void setMinIntensity(int nMin) {
        this.mMinIntensity = nMin;
    }

    public void setMaxIntensity(int nMax) {
        this.mMaxIntensity = nMax;
    }

    public void setDectectRect(int nStatus, int x, int y, int width, int height, int nDirection) {
        this.mDetectStatus = nStatus;
        // Converts width and height into edges. In the URI-input case x, y, width and height are
        // all 0, which gives an empty Rect at the origin.
        this.mDetectRect = new Rect(x, y, x + width, y + height);
        this.mMoveDirection = nDirection;
    }

    public int getDetectStatus() {
        return mDetectStatus;
    }

    public Rect getDetectRect() {
        return mDetectRect;
    }

    public int getDirection() {
        return mMoveDirection;
    }

}
