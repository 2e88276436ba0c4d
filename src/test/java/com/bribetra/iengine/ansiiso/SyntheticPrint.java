/*
 * Generates deterministic grey fingerprint images for tests and encodes them as BMP. draw seeds a
 * Random, places a core and 40 vortices, and then computes each pixel from a phase field.
 */
package com.bribetra.iengine.ansiiso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Draws fingerprint-like images: concentric ridges about a core, with ridge endings and bifurcations where
 * phase vortices sit (spiral-phase model), on an elliptic finger area. Each seed is another finger.
 */
public final class SyntheticPrint {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 400;

    private SyntheticPrint() {
    }

    public static RawImage draw(long seed) {
        Random random = new Random(seed);
        // Integer WIDTH / 2 is 160. The core lies near the centre, with a spread of 20 px across
        // and 30 px down.
        double coreX = WIDTH / 2 + random.nextGaussian() * 20;
        double coreY = HEIGHT / 2 + random.nextGaussian() * 30;
        int vortices = 40;
        double[] vx = new double[vortices];
        double[] vy = new double[vortices];
        double[] charge = new double[vortices];
        for (int i = 0; i < vortices; i++) {
            // Vortices stay 40 px inside each edge: x in 40..280 and y in 40..360.
            vx[i] = 40 + random.nextDouble() * (WIDTH - 80);
            vy[i] = 40 + random.nextDouble() * (HEIGHT - 80);
            charge[i] = random.nextBoolean() ? 1 : -1;
        }
        byte[] raw = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double ex = (x - WIDTH / 2.0) / (WIDTH * 0.46);
                double ey = (y - HEIGHT / 2.0) / (HEIGHT * 0.46);
                // Outside the ellipse with half-axes 0.46 * 320 = 147.2 and 0.46 * 400 = 184, the
                // pixel is white background.
                if (ex * ex + ey * ey > 1) {
                    raw[y * WIDTH + x] = (byte) 255;
                    continue;
                }
                // The phase rises by 2 pi every 9 px from the core, so ridges repeat every 9 px
                // across and every 9 / 0.8 = 11.25 px up and down. Each vortex adds plus or minus
                // one turn around its point.
                double phase = 2 * Math.PI / 9 * Math.hypot(x - coreX, (y - coreY) * 0.8);
                for (int i = 0; i < vortices; i++) {
                    phase += charge[i] * Math.atan2(y - vy[i], x - vx[i]);
                }
                // Grey spans 18 to 238. Values above 127 wrap to negative bytes but keep their
                // unsigned meaning.
                raw[y * WIDTH + x] = (byte) (128 + 110 * Math.cos(phase));
            }
        }
        return new RawImage(WIDTH, HEIGHT, raw);
    }

    /** The image as an 8-bit gray BMP file. */
    public static byte[] bmp(RawImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(AwtUtils.toBufferedImage(image), "bmp", out);
        return out.toByteArray();
    }
}
