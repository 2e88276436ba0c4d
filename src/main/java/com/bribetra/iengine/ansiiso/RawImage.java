/*
 * Grayscale image holder with public final fields; at one byte per pixel, a 100x50 image spans
 * 5000 bytes in raw.
 */
package com.bribetra.iengine.ansiiso;

/**
 * Grayscale image with one byte per pixel, rows top to bottom, no row padding.
 */
public class RawImage {

    public final int width;
    public final int height;
    public final byte[] raw;

    public RawImage(int width, int height, byte[] raw) {
        this.width = width;
        this.height = height;
        this.raw = raw;
    }
}
