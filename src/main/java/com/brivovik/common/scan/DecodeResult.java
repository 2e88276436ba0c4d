/*
 * Holds one decode outcome. Its fields are the barcode type, a contents type that also carries
 * status, and the ContentsType list, plus a native error code, intensity range and detection box
 * that are set after construction. The Brivovik manager fills every field. The QR manager sets
 * only the constructor values, so its results keep error code 0, intensities 0, status -1 and a
 * null rect.
 */
package com.brivovik.common.scan;

import android.graphics.Rect;

import com.brivovik.common.code.type.ContentsType;

import java.util.ArrayList;

public class DecodeResult {
    private int mBarcodeType = -1;
    /**
     * The managers read -1 as an unknown barcode. BrivovikDecodeManager also uses -2 for a failed
     * read.
     */
    private int mContentsType = -1;
    private int mErrorCode = 0;
    private int mMinIntensity = 0;
    private int mMaxIntensity = 0;
    private int mDetectStatus = -1;
    private Rect mDetectRect;
    private int mMoveDirection = 0;
    private ArrayList<ContentsType> mContentsList = null;

    public DecodeResult(int nBarcodeType, int nContentsType, ArrayList<ContentsType> contentsList) {
        this.mBarcodeType = nBarcodeType; //Hardtack :0    QR-code : 1
        this.mContentsType = nContentsType;
        this.mContentsList = contentsList;
    }

    public int getBarcodeType() {
        return mBarcodeType;
    }

    public int getContentsType() {
        return mContentsType;
    }

    /**
     * As the managers build it, the list is null for unknown and failed results. Otherwise it is
     * non-null with at least one entry.
     */
    public ArrayList<ContentsType> getContensList() {
        return mContentsList;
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
        // Width and height become the right and bottom edges. For example, x 10, y 20, width 100
        // and height 50 give Rect(10, 20, 110, 70).
        this.mDetectStatus = nStatus;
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
