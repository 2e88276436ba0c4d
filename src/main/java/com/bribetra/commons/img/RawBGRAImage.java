/*
 * RawImage variant with four channel bytes per pixel, so its buffer needs width times height times
 * 4 bytes.
 */
package com.bribetra.commons.img;

/**
 * Four bytes per pixel: B, G, R, A.
 */
public class RawBGRAImage extends RawImage {

    public RawBGRAImage(int width, int height, byte[] pixelData) {
        super(width, height, pixelData);
    }

    @Override
    public int getChannelCount() {
        return 4;
    }
}
