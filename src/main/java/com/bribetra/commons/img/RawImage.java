/*
 * Base of the raw image types: each subclass fixes the bytes per pixel through getChannelCount,
 * and this base keeps the size and the buffer.
 */
package com.bribetra.commons.img;

/**
 * Uncompressed pixels stored row by row without padding, getChannelCount() bytes per pixel.
 */
public abstract class RawImage {

    public final int width;
    public final int height;
    public final byte[] pixelData;

    protected RawImage(int width, int height, byte[] pixelData) {
        this.width = width;
        this.height = height;
        // The array is stored as given, not copied, and its length is never checked against width,
        // height and channel count.
        this.pixelData = pixelData;
    }

    public abstract int getChannelCount();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + width + "x" + height + ", " + pixelData.length + " bytes]";
    }
}
