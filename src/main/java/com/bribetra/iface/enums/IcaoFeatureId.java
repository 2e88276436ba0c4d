/*
 * Numbers the ICAO image checks from 0 to 23 in declaration order, matched by code or by
 * case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum IcaoFeatureId implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    /**
     * Each code equals the ordinal, and Parameter lists one icao.condition key per constant in
     * this same order, from SHARPNESS to TEMPLATE.
     */
    SHARPNESS(0),
    BRIGHTNESS(1),
    CONTRAST(2),
    UNIQUE_INTENSITY_LEVELS(3),
    SHADOW(4),
    NOSE_SHADOW(5),
    SPECULARITY(6),
    EYE_GAZE(7),
    EYE_STATUS_R(8),
    EYE_STATUS_L(9),
    GLASS_STATUS(10),
    HEAVY_FRAME(11),
    MOUTH_STATUS(12),
    BACKGROUND_UNIFORMITY(13),
    AGE(14),
    RED_EYE_R(15),
    RED_EYE_L(16),
    ROLL(17),
    YAW(18),
    PITCH(19),
    GENDER(20),
    SEGMENTATION_MASK(21),
    CROP(22),
    TEMPLATE(23);

    private final int cval;

    private IcaoFeatureId(int cval) {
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
