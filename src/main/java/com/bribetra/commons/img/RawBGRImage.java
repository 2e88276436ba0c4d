/*
 * RawImage variant with three channel bytes per pixel; RawImageUtils.toRawBGRImage builds these
 * from Android bitmaps.
 */
package com.bribetra.commons.img;

/**
 * Three bytes per pixel: B, G, R.
 */
public class RawBGRImage extends RawImage {

    public RawBGRImage(int width, int height, byte[] pixelData) {
        super(width, height, pixelData);
    }

    @Override
    public int getChannelCount() {
        return 3;
    }
}
