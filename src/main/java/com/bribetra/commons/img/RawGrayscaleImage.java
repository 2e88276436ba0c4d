/*
 * RawImage variant with one byte per pixel, so the buffer length equals width times height; for
 * example, 640x480 gives 307200.
 */
package com.bribetra.commons.img;

/**
 * One byte per pixel: gray level.
 */
public class RawGrayscaleImage extends RawImage {

    public RawGrayscaleImage(int width, int height, byte[] pixelData) {
        super(width, height, pixelData);
    }

    @Override
    public int getChannelCount() {
        return 1;
    }
}
