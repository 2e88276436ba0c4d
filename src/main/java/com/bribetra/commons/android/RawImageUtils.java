/*
 * Turns an Android Bitmap into a RawBGRImage by reading every pixel as a packed ARGB int and
 * splitting each one into three bytes.
 */
package com.bribetra.commons.android;

import android.graphics.Bitmap;

import com.bribetra.commons.Checks;
import com.bribetra.commons.img.RawBGRImage;

/**
 * Converts Android bitmaps to raw images.
 */
public class RawImageUtils {

    private RawImageUtils() {
    }

    /**
     * Bitmap pixels to B, G, R bytes, row by row; alpha is dropped.
     */
    public static RawBGRImage toRawBGRImage(Bitmap bitmap) {
        Checks.checkNotNull("bitmap", bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows land back to back with no padding, which matches
        // RawImage's layout.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Bitmap colors are packed ARGB ints, so the low byte is blue, >> 8 gives green and >>
            // 16 gives red. Each byte cast keeps only the low 8 bits, so 0xFF336699 gives 0x99,
            // 0x66, 0x33.
            bgr[3 * i] = (byte) pixels[i];
            bgr[3 * i + 1] = (byte) (pixels[i] >> 8);
            bgr[3 * i + 2] = (byte) (pixels[i] >> 16);
        }
        return new RawBGRImage(width, height, bgr);
    }
}
