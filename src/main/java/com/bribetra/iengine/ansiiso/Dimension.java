/*
 * Immutable width and height pair for this package, separate from the commons geometry Dimension.
 */
package com.bribetra.iengine.ansiiso;

/**
 * Width and height of an image, in pixels.
 */
public class Dimension {

    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
