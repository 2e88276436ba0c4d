/*
 * Maps three face crop methods to the int codes 0 to 2, matched by code or by case-insensitive
 * constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum FaceCropMethod implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    TOKEN_FRONTAL(0),
    FULL_FRONTAL(1),
    FULL_FRONTAL_EXTENDED(2);

    private final int cval;

    private FaceCropMethod(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    /**
     * Any code outside 0 to 2 gives false for every constant.
     */
    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
