/*
 * Immutable float point read through getters; toPoint converts it to an integer Point for pixel
 * work.
 */
package com.bribetra.commons.geom;

public class PointF {

    private final float x;
    private final float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Rounds each coordinate to the nearest pixel.
     */
    public Point toPoint() {
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        return new Point(Math.round(x), Math.round(y));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
