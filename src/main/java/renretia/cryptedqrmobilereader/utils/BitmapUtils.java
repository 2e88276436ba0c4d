/*
 * Turns NV21 camera frames into ARGB bitmaps and rotates bitmaps by quarter turns, working pixel
 * by pixel in int arrays.
 */
package renretia.cryptedqrmobilereader.utils;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

public class BitmapUtils {

    /**
     * Converts an NV21 frame (full Y plane, then interleaved V/U at half resolution) to a bitmap (BT.601).
     */
    public static Bitmap getBGR(YuvImage yuv) {
        int width = yuv.getWidth();
        int height = yuv.getHeight();
        int[] strides = yuv.getStrides();
        byte[] data = yuv.getYuvData();
        // Chroma starts after the luma rows, each of which is strides[0] bytes long.
        int uvStart = strides[0] * height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = (data[y * strides[0] + x] & 0xFF) - 16;
                // Each chroma row serves two luma rows. x & ~1 makes pixels 2k and 2k+1 share the
                // V byte at an even offset, with U right after it.
                int uv = uvStart + (y / 2) * strides[1] + (x & ~1);
                int v = (data[uv] & 0xFF) - 128;
                int u = (data[uv + 1] & 0xFF) - 128;
                // The coefficients are in 1/1024 units, which the >> 10 shifts undo. Example: Y
                // 235 with neutral chroma gives c = 1192 * 219 = 261048, and 261048 >> 10 = 254 in
                // every channel; Y 16 gives black.
                int c = 1192 * Math.max(yy, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Rotates clockwise by a multiple of 90 degrees; 0 returns the bitmap itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Folds any degree count to 0..3 clockwise quarter turns: -90 gives 3 and 450 gives 1.
        // Anything short of a full 90 is dropped.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        if (turns == 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int nw = turns == 2 ? w : h;
        int nh = turns == 2 ? h : w;
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // For one turn, pixel (x, y) moves to (h - 1 - y, x), so the top-left corner lands
                // top-right.
                int nx = turns == 1 ? h - 1 - y : turns == 2 ? w - 1 - x : y;
                int ny = turns == 1 ? x : turns == 2 ? h - 1 - y : w - 1 - x;
                dst[ny * nw + nx] = src[y * w + x];
            }
        }
        return Bitmap.createBitmap(dst, nw, nh, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
