/*
 * Maps a two-state dependency result to codes, NOT_OK as 0 and OK as 1, matched by code or by
 * case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum IcaoDependenciesStatus implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable,
                                              EnumUtils.StringComparable {
    NOT_OK(0),
    OK(1);

    private final int cval;

    private IcaoDependenciesStatus(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    public boolean equalsInt(int id) {
        return id == this.cval;
    }

    /**
     * The whole name must match, so "ok" selects OK and not NOT_OK.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.name());
    }
}
