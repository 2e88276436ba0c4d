/*
 * Decodes a QR code from one PreviewFrame on a background thread. Camera bytes go to
 * JniBarcodeManager.readQrCodeYUV. A URI image is loaded, scaled to 640 by 480, and passed as ARGB
 * pixels to readQrCodePixel. Any non-null text is trimmed and handed to ResultFactory, and then
 * DecodeResolver supplies the ContentsType list for the QR barcode type. onPostExecute maps no
 * result to onDecodeFailed(null), contents type -1 to onUnknownBarcode(null), and anything else to
 * onDecodeSucceed.
 */
package com.brivovik.common.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.brivovik.common.DefineCode;
import com.brivovik.common.code.DecodeResolver;
import com.brivovik.common.code.JniBarcodeManager;
import com.brivovik.common.code.ResultFactory;
import com.brivovik.common.code.type.ContentsType;

import java.util.ArrayList;

public class QrCodeDecodeManager extends AsyncTask<PreviewFrame, Void, DecodeResult> {
    private static final String TAG = QrCodeDecodeManager.class.getName();
    private IDecodeResultCallback mResultCallback = null;

    public void setDecodeResultCallback(IDecodeResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DecodeResult doInBackground(PreviewFrame... params) {
        // Stays null, and so ends as onDecodeFailed(null), when the reader returns null text, when
        // the context or bitmap is null, or when free memory is too small.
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

        try {
            int nBarcodeType = DefineCode.BARCODETYPE_QR;
            int nWidth = params[0].getWidth();
            int nHeight = params[0].getHeight();
            byte[] data = params[0].getData();
            Uri imgUri = params[0].getUri();

            if (params[0].isUri() == false) {
                // Camera data is read as NV21, so the width and height must match the frame.
                String strResult = JniBarcodeManager.get().readQrCodeYUV(data, nWidth, nHeight, ImageFormat.NV21);
                if (strResult != null) {
                    strResult = strResult.trim();

                    // The resolver call below receives only the barcode type, not the text. In
                    // both branches it is made after this call.
                    ResultFactory.get().setResult(strResult);

                    ArrayList<ContentsType> contentsList = DecodeResolver.get().getContentsInstance(nBarcodeType);
                    if (contentsList == null || contentsList.size() < 1) {
                        // An empty list is treated like null, giving contents type -1 with no
                        // list.
                        result = new DecodeResult(nBarcodeType, -1, null);
                    } else {
                        result = new DecodeResult(nBarcodeType, contentsList.get(0).getContentsType(), contentsList);
                    }
                }
            } else {
                Context context = params[0].getContext();
                if (context != null) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imgUri);
                    if (bitmap != null) {
                        // The image is stretched whatever its aspect ratio, so nWidth and nHeight
                        // become 640 and 480.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                        nWidth = scaledBitmap.getWidth();
                        nHeight = scaledBitmap.getHeight();

                        long nFree = Runtime.getRuntime().freeMemory();
                        // Each int pixel takes four bytes, so 640 × 480 × 4 = 1,228,800 bytes must
                        // be below the heap's current free memory. Otherwise the image is skipped
                        // and the result stays null.
                        if (nWidth * nHeight * 4 < nFree) {
                            int pixels[] = new int[nWidth * nHeight];
                            scaledBitmap.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
                            String strResult = JniBarcodeManager.get().readQrCodePixel(pixels, nWidth, nHeight);
                            if (strResult != null) {
                                strResult = strResult.trim();
                                ResultFactory.get().setResult(strResult);

                                ArrayList<ContentsType> contentsList = DecodeResolver.get().getContentsInstance(nBarcodeType);
                                if (contentsList == null || contentsList.size() < 1) {
                                    result = new DecodeResult(nBarcodeType, -1, null);
                                } else {
                                    result = new DecodeResult(nBarcodeType, contentsList.get(0).getContentsType(), contentsList);
                                }
                            }
                        }
                    }
                }
            }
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
            if (result.getContentsType() == -1) {
                mResultCallback.onUnknownBarcode(null); //unknown barcode
            } else {
                mResultCallback.onDecodeSucceed(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
