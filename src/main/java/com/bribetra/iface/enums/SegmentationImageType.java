/*
 * Maps three segmentation output image kinds to codes 0 to 2, matched by code or by
 * case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum SegmentationImageType implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable,
                                             EnumUtils.StringComparable {
    MASK(0),
    MASKED(1),
    MASKED_ALPHA(2);

    private final int cval;

    private SegmentationImageType(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    /**
     * "masked" matches only MASKED, not MASKED_ALPHA, since the whole name is compared.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
