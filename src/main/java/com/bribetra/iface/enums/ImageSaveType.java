/*
 * Maps four image file formats to the codes 0 to 3, matched by code or by case-insensitive
 * constant name, so "png" matches PNG.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum ImageSaveType implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    BMP(0),
    JPG(1),
    PNG(2),
    TIFF(3);

    private final int cval;

    private ImageSaveType(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    /**
     * Codes outside 0 to 3 match no constant.
     */
    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
