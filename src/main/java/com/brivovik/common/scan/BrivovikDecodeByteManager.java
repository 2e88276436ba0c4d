/*
 * Decodes one PreviewFrame on an AsyncTask background thread into a DecodeResultByte, whose
 * payload is a raw byte array. doInBackground sends either camera bytes, or an image found by file
 * path or read as a content stream, to the JniManager readers. Only a return of 0xFF00 leads to
 * fetching bytes from DecodeResolverByte, after which releaseDecodeMsg is called. onPostExecute
 * then routes the result on the main thread to one of three IDecodeResultByteCallback methods. Set
 * the callback, intensity flag and detect mode before execute(), since the background step reads
 * the flag and the mode.
 */
package com.brivovik.common.scan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brivovik.common.DefineCode;
import com.brivovik.common.code.DecodeResolverByte;
import com.brivovik.common.code.JniManager;
import com.brivovik.common.util.FileManager;

import java.io.InputStream;

public class BrivovikDecodeByteManager extends AsyncTask<PreviewFrame, Void, DecodeResultByte> {
    private static final String TAG = BrivovikDecodeByteManager.class.getName();
    private IDecodeResultByteCallback mResultCallback = null;
    /**
     * Passed only to the camera-frame reader. URI input ignores it, and mDetectorMode as well.
     */
    private boolean mUseIntensity = false;
    private int mDetectorMode = 0;
    public void setDecodeResultCallback(IDecodeResultByteCallback resultCallback) {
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
    protected DecodeResultByte doInBackground(PreviewFrame... params) {
        DecodeResultByte result = null;

        if (params == null) {
            return null;
        }

        if (params[0].isUri() == false && params[0].getData() == null) {
            return null;
        }

        if (this.isCancelled()) {
            return null;
        }

        byte[] byteArray = null;
        int nRtn = -1;
        int rtnArray[] = new int[9]; //nRtn, minIntensity, maxIntensity, detectStatus, x, y, width, height, direction
        // URI input never refills this array, so detect status stays -1. Such results end with min
        // and max intensity 0, status -1, a zero-size rect at (0,0) and direction 0.
        rtnArray[3] = -1;
        try {
            if (params[0].isUri() == false) {
                rtnArray = JniManager.get().readHardtackYUVoutCompressData(params[0].getData(), params[0].getWidth(), params[0].getHeight(), ImageFormat.NV21, 0, mUseIntensity, mDetectorMode);
                nRtn = rtnArray[0];
            } else {
                Context context = params[0].getContext();
                Uri imgUri = params[0].getUri();
                String imgPath = getRealPath(context, imgUri);
                byte[] buf = null;
                // A readable file path is preferred; otherwise the image is read into memory
                // through the content resolver. If the path is empty and the context is null,
                // neither reader runs, nRtn stays -1 and the result is a failure.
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
                byteArray = DecodeResolverByte.get().getContentsInstance(DefineCode.BARCODETYPE_BRIVOVIK);
                if (byteArray == null) {
                    result = new DecodeResultByte(null, 0); //unknown barcode
                } else {
                    result = new DecodeResultByte(byteArray, 1); //success
                }

                JniManager.get().releaseDecodeMsg();
            } else {
                result =  new DecodeResultByte(null, -1); //fail
            }

            // Every non-null result carries the raw native return as its error code. A caller can
            // tell failure codes apart this way, even though all of them map to error type -1.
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
    protected void onPostExecute(DecodeResultByte result) {
        if (this.isCancelled() == true) {
            return;
        }
        if (mResultCallback == null) {
            return;
        }

        if (result == null) {
            mResultCallback.onDecodeFailed(null); //decode error
        } else {
            if (result.getByteData() == null) {
                if (result.getMaxIntensity() < 0) {
                    if (result.getErrorType() == 0) {
                        mResultCallback.onUnknownBarcode(null); //unknown barcode
                    } else if (result.getErrorType() == -1) {
                        mResultCallback.onDecodeFailed(null); //decode error
                    }
                } else {
                    if (result.getErrorType() == 0) {
                        mResultCallback.onUnknownBarcode(result); //unknown barcode
                    } else if (result.getErrorType() == -1) {
                        mResultCallback.onDecodeFailed(result); //decode error
                    }
                }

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
