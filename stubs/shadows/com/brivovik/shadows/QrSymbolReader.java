// Stand-in part of the native 2-D code reader libraries ("voiceyedecode", "vebarcode") that
// JniManager and JniBarcodeManager load: finds and reads the QR symbol in a camera frame or a pixel
// buffer with ZXing's multi-symbol QR reader, which also reads the symbols (about 2 in 100) whose
// data hides the finder patterns from ZXing's single-symbol QRCodeReader. Used by ShadowJniManager
// and ShadowJniBarcodeManager.
package com.brivovik.shadows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

final class QrSymbolReader {
    /** Image format number of an NV21 camera frame, the only one the app passes. */
    static final int FORMAT_NV21 = 17;

    private QrSymbolReader() {
    }

    /** Luminance of an NV21 frame: its Y plane, the first width * height bytes. */
    static LuminanceSource yuv(byte[] frame, int width, int height) {
        return new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
    }

    /** Luminance of ARGB pixels, row by row. */
    static LuminanceSource pixels(int[] argb, int width, int height) {
        return new RGBLuminanceSource(width, height, argb);
    }

    /**
     * The symbol in the image, or null when there is none. With rawBytes the symbol's text is
     * read as ISO-8859-1, one char per byte, so that binary data (byte mode) comes back exactly.
     */
    static Result read(LuminanceSource source, boolean rawBytes) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (rawBytes) {
            hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
        }
        try {
            return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)[0];
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The symbol's data bytes, from a result read with rawBytes. */
    static byte[] bytes(Result result) {
        return result.getText().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** x, y, width, height of the box round the symbol's finder and alignment patterns. */
    static int[] rect(Result result) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        for (ResultPoint p : result.getResultPoints()) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return new int[] { Math.round(minX), Math.round(minY), Math.round(maxX - minX), Math.round(maxY - minY) };
    }
}
