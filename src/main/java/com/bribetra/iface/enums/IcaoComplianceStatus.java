/*
 * Maps the three compliance results to the codes -1, 0 and 1, matched by code or by
 * case-insensitive constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum IcaoComplianceStatus implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable,
                                            EnumUtils.StringComparable {
    /**
     * Declaration order follows the codes, so compareTo agrees with comparing getNativeValue().
     */
    TOO_LOW(-1),
    IN_RANGE(0),
    TOO_HIGH(1);

    private final int cval;

    private IcaoComplianceStatus(int cval) {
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
