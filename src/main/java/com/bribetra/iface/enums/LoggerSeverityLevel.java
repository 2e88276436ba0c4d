/*
 * Maps four log severities to the codes 0 to 3, matched by code or by case-insensitive constant
 * name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum LoggerSeverityLevel implements EnumUtils.IHasNativeValue, EnumUtils.IntComparable, EnumUtils.StringComparable {
    /**
     * Codes follow declaration order, from INFO 0 to FATAL 3, so compareTo and code comparison
     * agree.
     */
    INFO(0),
    WARNING(1),
    ERROR(2),
    FATAL(3);

    private final int cval;

    private LoggerSeverityLevel(int cval) {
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
