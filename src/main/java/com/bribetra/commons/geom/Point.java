/*
 * Immutable integer point exposed as public final x and y coordinates.
 */
package com.bribetra.commons.geom;

public class Point {

    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
