/*
 * Maps facial landmark constants to int codes, with UNKNOWN as -1, matched by code or by
 * case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum FaceFeatureId implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    UNKNOWN(-1),
    RIGHT_EYE_OUTER_CORNER(0),
    RIGHT_EYE_CENTRE(1),
    RIGHT_EYE_INNER_CORNER(2),
    LEFT_EYE_INNER_CORNER(3),
    LEFT_EYE_CENTRE(4),
    LEFT_EYE_OUTER_CORNER(5),
    /**
     * Codes 6, 7, 9 and 10 have no constant, so the numbering jumps from 5 to 8 and from 8 to 11;
     * equalsInt(9) is false for every constant.
     */
    NOSE_TIP(8),
    MOUTH_RIGHT_CORNER(11),
    MOUTH_CENTER(12),
    MOUTH_LEFT_CORNER(13),
    MOUTH_UPPER_EDGE(14),
    MOUTH_LOWER_EDGE(15),
    RIGHT_EYEBROW_OUTER_END(16),
    RIGHT_EYEBROW_INNER_END(17),
    LEFT_EYEBROW_INNER_END(18),
    LEFT_EYEBROW_OUTER_END(19),
    FACE_RIGHT_EDGE(20),
    FACE_CHIN_TIP(21),
    FACE_LEFT_EDGE(22);

    private final int cval;

    private FaceFeatureId(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
