/*
 * Maps three face-detection flag constants to the int codes 0 to 2, matched either by code or by
 * case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum DetectFacesFlag implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    NO_FLAG(0),
    TRACK_FACES(1),
    TRACK_REFRESH(2);

    private final int cval;

    private DetectFacesFlag(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    /**
     * A null id throws NullPointerException; "track_faces" matches TRACK_FACES.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
