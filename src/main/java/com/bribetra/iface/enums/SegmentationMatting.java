/*
 * Holds two matting setting strings, which toString returns; equalsStr compares with that string,
 * so "MATTING_OFF" matches OFF but "OFF" does not.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum SegmentationMatting implements EnumUtils.StringComparable {
    OFF("matting_off"),
    GLOBAL("matting_global");

    private final String str;

    private SegmentationMatting(String str) {
        this.str = str;
    }

    public String toString() {
        return this.str;
    }

    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.str);
    }
}
