/*
 * Follows the same decode flow as the byte-array manager, but in the 0xFF00 case it asks
 * DecodeResolver for a list of ContentsType. It stores that list in a DecodeResult together with
 * the first entry's type. Content types double as status: -2 marks a failed read and -1 marks no
 * contents, which onPostExecute maps to onDecodeFailed and onUnknownBarcode. Any other type goes
 * to onDecodeSucceed. Unlike in the QR manager, failed and unknown results reach the callback with
 * their intensity and rect.
 */
package com.brivovik.common.scan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brivovik.common.DefineCode;
import com.brivovik.common.code.DecodeResolver;
import com.brivovik.common.code.JniManager;
import com.brivovik.common.code.type.ContentsType;
import com.brivovik.common.util.FileManager;

import java.io.InputStream;
import java.util.ArrayList;

public class BrivovikDecodeManager extends AsyncTask<PreviewFrame, Void, DecodeResult> {
    private static final String TAG = BrivovikDecodeManager.class.getName();
    private IDecodeResultCallback mResultCallback = null;
    /**
     * Like mDetectorMode, used only by readHardtackYUV for camera frames. Set it before execute().
     */
    private boolean mUseIntensity = false;
    private int mDetectorMode = 0;

    public void setDecodeResultCallback(IDecodeResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    public void setUseIntensity(boolean bUse) {
        mUseIntensity = bUse;
    }

    public void setDetectMode(int nDetectorMode) {
        mDetectorMode = nDetectorMode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DecodeResult doInBackground(PreviewFrame... params) {
        DecodeResult result = null;

        if (params == null) {
            return null;
        }

        if (params[0].isUri() == false && params[0].getData() == null) {
            return null;
        }

        if (this.isCancelled()) {
            return null;
        }

        int nRtn = -1;
        int rtnArray[] = new int[9]; //nRtn, minIntensity, maxIntensity, detectStatus, x, y, width, height, direction
        // URI reads fill only nRtn. Their results therefore keep min and max intensity 0, detect
        // status -1 and a zero-size rect.
        rtnArray[3] = -1;
        try {
            if (params[0].isUri() == false) {
                rtnArray = JniManager.get().readHardtackYUV(params[0].getData(), params[0].getWidth(), params[0].getHeight(), ImageFormat.NV21, 0, mUseIntensity, mDetectorMode);
                nRtn = rtnArray[0];
            } else {
                Context context = params[0].getContext();
                Uri imgUri = params[0].getUri();
                String imgPath = getRealPath(context, imgUri);
                byte[] buf = null;
                // With no usable path and a null context, neither reader runs. nRtn stays -1 and
                // the result is the -2 failure.
                if (imgPath != null && imgPath.length() >= 1) {
                    nRtn = JniManager.get().readHardtackFromFile(imgPath, JniManager.CXIMAGE_FORMAT_UNKNOWN, 1);
                } else if (context != null) {
                    InputStream is = context.getContentResolver().openInputStream(imgUri);
                    buf = FileManager.readFile(context, is);
                    nRtn = JniManager.get().readHardtackFromBuffer(buf, JniManager.CXIMAGE_FORMAT_UNKNOWN, 1);
                }
                rtnArray[0] = nRtn;
            }

            if (nRtn == 0xFF00) {
                ArrayList<ContentsType> contentsList = DecodeResolver.get().getContentsInstance(DefineCode.BARCODETYPE_BRIVOVIK);
                // An empty list is handled like null and becomes the -1 unknown-barcode result,
                // instead of throwing from get(0).
                if (contentsList == null || contentsList.size() < 1) {
                    result = new DecodeResult(DefineCode.BARCODETYPE_BRIVOVIK, -1, null);
                } else {
                    // contents type 18 carries multiple data
                    if (contentsList.get(0).getContentsType() == 18) {
                        DecodeResolver.get().setMulipleData(contentsList);
                    }
                    // The first entry's type decides which callback runs. A list whose first type
                    // were -1 or -2 would be routed as unknown or failed.
                    result = new DecodeResult(DefineCode.BARCODETYPE_BRIVOVIK, contentsList.get(0).getContentsType(), contentsList);
                }

                // Called only in the 0xFF00 case, and only after the contents have been taken.
                JniManager.get().releaseDecodeMsg();
            } else {
                result =  new DecodeResult(DefineCode.BARCODETYPE_BRIVOVIK, -2, null); //fail
            }

            // The native return value is kept as the error code on every non-null result,
            // including success.
            result.setErrorCode(nRtn);
            result.setMinIntensity(rtnArray[1]);
            result.setMaxIntensity(rtnArray[2]);
            result.setDectectRect(rtnArray[3], rtnArray[4], rtnArray[5], rtnArray[6], rtnArray[7], rtnArray[8]);
        } catch (Exception e) {
            result = null;
            Log.e(TAG, "" + e.getMessage());
        } catch (OutOfMemoryError e) {
            result = null;
            System.gc();
            Log.e(TAG, "OutOfMemoryError");
        }

        return result;
    }


    @Override
    protected void onPostExecute(DecodeResult result) {
        if (this.isCancelled() == true) {
            return;
        }
        if (mResultCallback == null) {
            return;
        }

        if (result == null) {
            mResultCallback.onDecodeFailed(null); //decode error
        } else {
            if (result.getContentsType() == -2) { //fail
                mResultCallback.onDecodeFailed(result);
            } else if (result.getContentsType() == -1) { //unknown barcode
                mResultCallback.onUnknownBarcode(result);
            } else {
                mResultCallback.onDecodeSucceed(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Reads the "_data" column of the first row. Returns null when the context or cursor is null,
     * or the cursor has no row or no such column.
     */
    protected String getRealPath(Context context, Uri uri) {
        String strPath = null;

        if (context != null) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex("_data");
                if (cursor.moveToFirst() && column_index >= 0) {
                    strPath = cursor.getString(column_index);
                }
                cursor.close();
            }
        }

        return strPath;

    }
}
