/*
 * Holds three lowercase mode strings, which toString returns and equalsStr matches ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum FacedetSpeedAccuracyMode implements EnumUtils.StringComparable {
    ACCURATE("accurate"),
    BALANCED("balanced"),
    FAST("fast");

    private final String cval;

    private FacedetSpeedAccuracyMode(String cval) {
        this.cval = cval;
    }

    public String toString() {
        return this.cval;
    }

    /**
     * Compares against cval, not name(); here both differ only in case, so "FAST" also matches.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.cval);
    }
}
