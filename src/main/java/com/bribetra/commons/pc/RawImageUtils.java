/*
 * Converts the project's geometry and raw image types to and from their java.awt counterparts.
 * Geometry overloads copy coordinates field by field. Image methods either wrap a byte array in a
 * BufferedImage raster, or redraw an image that lacks the wanted pixel layout into a new
 * BufferedImage through clone and then pass its backing bytes to a raw image. isBGR and
 * isGrayscale decide whether an input is reused or redrawn.
 */
package com.bribetra.commons.pc;

import com.bribetra.commons.Checks;
import com.bribetra.commons.geom.Rect;
import com.bribetra.commons.img.RawBGRAImage;
import com.bribetra.commons.img.RawBGRImage;
import com.bribetra.commons.img.RawGrayscaleImage;
import com.bribetra.commons.img.RawImage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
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

public class RawImageUtils {

    public static Dimension awt(com.bribetra.commons.geom.Dimension dim) {
        Checks.checkNotNull("dim", dim);
        return new Dimension(dim.width, dim.height);
    }

    public static com.bribetra.commons.geom.Dimension awt(Dimension dim) {
        Checks.checkNotNull("dim", dim);
        return new com.bribetra.commons.geom.Dimension(dim.width, dim.height);
    }

    public static Point awt(com.bribetra.commons.geom.Point point) {
        Checks.checkNotNull("point", point);
        return new Point(point.x, point.y);
    }

    public static com.bribetra.commons.geom.Point awt(Point point) {
        Checks.checkNotNull("point", point);
        return new com.bribetra.commons.geom.Point(point.x, point.y);
    }

    /**
     * Builds the smallest axis-aligned Rectangle reaching all four corners: the constructor starts
     * a zero-size rectangle at point1 and each add grows it. For corners (0,0), (10,0), (10,5),
     * (0,5) the result is x=0, y=0, width=10, height=5.
     */
    public static Rectangle rect(Rect rect) {
        Checks.checkNotNull("rect", rect);
        Rectangle r = new Rectangle(awt(rect.point1));
        r.add(awt(rect.point2));
        r.add(awt(rect.point3));
        r.add(awt(rect.point4));
        return r;
    }

    /**
     * Corners go top-left, top-right, bottom-right, bottom-left; for x=2, y=3, width=4, height=5
     * they are (2,3), (6,3), (6,8), (2,8).
     */
    public static Rect rect(Rectangle rect) {
        Checks.checkNotNull("rect", rect);
        return new Rect(rect.x, rect.y, rect.x + rect.width, rect.y,
                rect.x + rect.width, rect.y + rect.height,
                rect.x, rect.y + rect.height);
    }

    public static BufferedImage toBufferedImage(RawGrayscaleImage raw) {
        Checks.checkNotNull("raw", raw);
        ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] { 8 }, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        SampleModel sm = colorModel.createCompatibleSampleModel(raw.width, raw.height);
        // Wraps pixelData without copying, so drawing on the returned image changes the raw
        // image's bytes; one byte per pixel, width*height in all.
        DataBufferByte db = new DataBufferByte(raw.pixelData, raw.width * raw.height);
        WritableRaster raster = Raster.createWritableRaster(sm, db, null);
        return new BufferedImage(colorModel, raster, false, null);
    }

    public static RawGrayscaleImage toRawGrayscaleImage(BufferedImage img) {
        //as grayscale
        BufferedImage image = toGrayscale(img);
        // toGrayscale returns the input itself when it is already 8-bit gray, so the raw image
        // then shares that image's byte array; any other input was redrawn into a new
        // TYPE_BYTE_GRAY image.
        return new RawGrayscaleImage(image.getWidth(), image.getHeight(), ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
    }

    public static RawBGRImage toRawBGRImage(Image img) {
        // as bgr
        BufferedImage bgr = toBGRImage(img);
        RawBGRImage result = new RawBGRImage(bgr.getWidth(), bgr.getHeight(), ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData());
        // Three bytes per pixel are required; a 4x2 image needs at least 24 bytes.
        if (result.pixelData.length < result.width * result.height * 3) {
            throw new RuntimeException("The image is smaller: " + result);
        }
        return result;
    }

    /**
     * Maps RawImage to BufferedImage
     */
    public static BufferedImage toBufferedImage(RawImage rawImage) {
        // Any other RawImage subclass keeps TYPE_CUSTOM, and the BufferedImage constructor then
        // throws IllegalArgumentException.
        int type = BufferedImage.TYPE_CUSTOM;

        if (rawImage instanceof RawBGRImage) {
            type = BufferedImage.TYPE_3BYTE_BGR;
        } else if (rawImage instanceof RawGrayscaleImage) {
            type = BufferedImage.TYPE_BYTE_GRAY;
        } else if (rawImage instanceof RawBGRAImage) {
            type = BufferedImage.TYPE_4BYTE_ABGR;
        }

        BufferedImage image = new BufferedImage(rawImage.width, rawImage.height, type);

        byte[] imgData = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        
        
        // Reorders each pixel from B,G,R,A to A,B,G,R, so raw bytes 10,20,30,255 become
        // 255,10,20,30. The loop is bounded by imgData, so pixelData needs at least width*height*4
        // bytes.
        if (type == BufferedImage.TYPE_4BYTE_ABGR) {
            //RawBGRA to ABGR
            
            for (int i = 0; i < imgData.length; i = i + 4) {
                byte b = rawImage.pixelData[i + 0];
                byte g = rawImage.pixelData[i + 1];
                byte r = rawImage.pixelData[i + 2];
                byte a = rawImage.pixelData[i + 3];
                
                
                imgData[i + 0] = a;
                imgData[i + 1] = b;
                imgData[i + 2] = g;
                imgData[i + 3] = r;
            }
        }else {
            // Gray and BGR raw bytes already match the target layout, so they are copied straight;
            // pixelData must not be longer than imgData.
            System.arraycopy(rawImage.pixelData, 0, imgData, 0, rawImage.pixelData.length);
        }

        return image;
    }

    private static boolean isBGR(BufferedImage img) {
        return img.getType() == BufferedImage.TYPE_3BYTE_BGR;
    }

    private static BufferedImage toBGRImage(Image img) {
        return ((img instanceof BufferedImage) && isBGR((BufferedImage) img)) ? (BufferedImage) img : clone(img, BufferedImage.TYPE_3BYTE_BGR);
    }

    private static BufferedImage toGrayscale(Image img) {
        return ((img instanceof BufferedImage) && isGrayscale((BufferedImage) img)) ? (BufferedImage) img : clone(img, BufferedImage.TYPE_BYTE_GRAY);
    }

    /**
     * Counts as gray only TYPE_BYTE_GRAY, or a custom-typed image with 8-bit pixels and a gray
     * color space; any other type, such as TYPE_USHORT_GRAY, gives false and is redrawn.
     */
    private static boolean isGrayscale(BufferedImage img) {
        boolean isGray = false;
        switch (img.getType()) {
            case BufferedImage.TYPE_BYTE_GRAY:
                isGray = true;
                break;
            case BufferedImage.TYPE_CUSTOM: {
                int csType = img.getColorModel().getColorSpace().getType();
                if (img.getColorModel().getPixelSize() == 8
                        && (csType == ColorSpace.CS_GRAY || csType == ColorSpace.TYPE_GRAY)) {
                    isGray = true;
                }
                break;
            }
        }
        return isGray;
    }

    /**
     * Redraws any Image into a new BufferedImage of the given type, letting Java2D convert the
     * pixel format. getWidth(null) and getHeight(null) return -1 while an asynchronously loaded
     * image is not ready, and the BufferedImage constructor then throws.
     */
    private static BufferedImage clone(Image img, int type) {
        Checks.checkNotNull("img", img);
        BufferedImage result = new BufferedImage(img.getWidth(null), img.getHeight(null), type);
        Graphics2D g = result.createGraphics();
        g.drawImage(img, null, null);
        g.dispose();
        return result;
    }
}
