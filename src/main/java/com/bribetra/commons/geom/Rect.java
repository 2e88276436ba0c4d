/*
 * Holds four integer corners as Point objects; nothing checks that they form a rectangle, so any
 * quadrilateral is kept.
 */
package com.bribetra.commons.geom;

/**
 * A quadrilateral given by its four corners in order.
 */
public class Rect {

    public final Point point1;
    public final Point point2;
    public final Point point3;
    public final Point point4;

    /**
     * Arguments are read as x, y pairs, so (x1, y1) becomes point1 and so on through point4.
     */
    public Rect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        this.point1 = new Point(x1, y1);
        this.point2 = new Point(x2, y2);
        this.point3 = new Point(x3, y3);
        this.point4 = new Point(x4, y4);
    }
}
