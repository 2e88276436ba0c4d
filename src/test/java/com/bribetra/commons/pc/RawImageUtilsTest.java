/*
 * Checks that grayscale and BGR raw images convert to BufferedImage and back with unchanged size
 * and bytes, and that the BGR byte order maps onto RGB correctly.
 */
package com.bribetra.commons.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bribetra.commons.img.RawBGRImage;
import com.bribetra.commons.img.RawGrayscaleImage;

import org.junit.Test;

import java.awt.image.BufferedImage;

/** Raw images survive the trip to BufferedImage and back. */
public class RawImageUtilsTest {

    private static byte[] ramp(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Values step by 7 and wrap when cast to byte, so each pixel differs from its
            // neighbours.
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void grayAndBgrRoundTrip() {
        RawGrayscaleImage gray = new RawGrayscaleImage(5, 3, ramp(15));
        BufferedImage grayImage = RawImageUtils.toBufferedImage(gray);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, grayImage.getType());
        RawGrayscaleImage grayBack = RawImageUtils.toRawGrayscaleImage(grayImage);
        assertEquals(5, grayBack.width);
        assertEquals(3, grayBack.height);
        assertArrayEquals(gray.pixelData, grayBack.pixelData);

        // 4 x 3 pixels at 3 bytes each need 36 bytes.
        RawBGRImage bgr = new RawBGRImage(4, 3, ramp(36));
        // ramp(36) places 21, 28 and 35 at indexes 3 to 5, and masking with 0xFFFFFF drops the
        // alpha that getRGB adds.
        BufferedImage bgrImage = RawImageUtils.toBufferedImage(bgr);
        // pixel (1, 0) holds bytes 3, 4, 5 as blue, green, red
        assertEquals(((35 & 0xFF) << 16) | (28 << 8) | 21, bgrImage.getRGB(1, 0) & 0xFFFFFF);
        RawBGRImage bgrBack = RawImageUtils.toRawBGRImage(bgrImage);
        assertEquals(4, bgrBack.width);
        assertArrayEquals(bgr.pixelData, bgrBack.pixelData);
    }
}
