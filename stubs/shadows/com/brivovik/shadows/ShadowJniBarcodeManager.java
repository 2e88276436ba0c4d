// Stand-in for the native barcode reader library "vebarcode" that JniBarcodeManager loads: a
// Robolectric shadow answering the native methods the app's jobs call (the QR readers of
// QrCodeDecodeManager) by reading the QR symbol with ZXing.
package com.brivovik.shadows;

import com.brivovik.common.code.JniBarcodeManager;
import com.google.zxing.Result;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = JniBarcodeManager.class, isInAndroidSdk = false)
public class ShadowJniBarcodeManager {

    /** The text of the QR symbol in an NV21 frame, or null when there is none. */
    @Implementation
    protected String nativeReadQrCodeYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat) {
        if (nImageFormat != QrSymbolReader.FORMAT_NV21) {
            return null;
        }
        Result result = QrSymbolReader.read(QrSymbolReader.yuv(arPixel, nWidth, nHeight), false);
        return result == null ? null : result.getText();
    }

    /** The text of the QR symbol in ARGB pixels, or null when there is none. */
    @Implementation
    protected String nativeReadQrCodePixel(int[] arPixel, int nWidth, int nHeight) {
        Result result = QrSymbolReader.read(QrSymbolReader.pixels(arPixel, nWidth, nHeight), false);
        return result == null ? null : result.getText();
    }
}
