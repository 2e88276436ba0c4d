/*
 * Converts between this package's Dimension and java.awt.Dimension, and wraps a raw byte array as
 * an 8-bit gray BufferedImage without copying it.
 */
package com.bribetra.iengine.ansiiso;

import com.bribetra.iengine.ansiiso.utils.Checks;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class AwtUtils {

    /**
     * Opaque 8-bit single-channel gray model, built once and shared by every toBufferedImage call.
     */
    private static final ColorModel DEFAULT_COLOR_MODEL = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] { 8 }, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    public static java.awt.Dimension awt(Dimension dim) {
        Checks.checkNotNull("dim", dim);
        return new java.awt.Dimension(dim.width, dim.height);
    }

    public static Dimension awt(java.awt.Dimension dim) {
        Checks.checkNotNull("dim", dim);
        return new Dimension(dim.width, dim.height);
    }

    /**
     * Constructs BufferedImage from raw byte array
     *
     * @param raw not null
     */
    public static BufferedImage toBufferedImage(RawImage raw) {
        Checks.checkNotNull("raw", raw);
        SampleModel sm = DEFAULT_COLOR_MODEL.createCompatibleSampleModel(raw.width, raw.height);
        // Uses raw.raw directly as the pixel store, one byte per pixel and width*height bytes in
        // size, so edits to the returned image reach the raw bytes.
        DataBufferByte db = new DataBufferByte(raw.raw, raw.width * raw.height);
        WritableRaster raster = Raster.createWritableRaster(sm, db, null);
        return new BufferedImage(DEFAULT_COLOR_MODEL, raster, false, null);
    }
}
