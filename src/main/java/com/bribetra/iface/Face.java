/*
 * Immutable result holding a detected face's two eye positions, its score and its identifier.
 */
package com.bribetra.iface;

import com.bribetra.commons.geom.PointF;

public class Face {

    private final PointF rightEye;
    private final PointF leftEye;
    private final int score;
    private final int faceUID;

    /**
     * Package-private, so only classes in this package build it; the four eye coordinates become
     * two PointF objects.
     */
    Face(float rx, float ry, float lx, float ly, int score, int faceUID) {
        this.rightEye = new PointF(rx, ry);
        this.leftEye = new PointF(lx, ly);
        this.score = score;
        this.faceUID = faceUID;
    }

    public PointF getRightEye() {
        return rightEye;
    }

    public PointF getLeftEye() {
        return leftEye;
    }

    public int getScore() {
        return score;
    }

    public int getFaceUID() {
        return faceUID;
    }
}
