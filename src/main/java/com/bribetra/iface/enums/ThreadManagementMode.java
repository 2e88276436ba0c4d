/*
 * Holds three thread management mode strings, which toString returns and equalsStr matches
 * ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum ThreadManagementMode implements EnumUtils.StringComparable {
    SINGLE("single"),
    MAX_PARALLEL("max_parallel"),
    MIN_MEMORY("min_memory");

    private final String str;

    private ThreadManagementMode(String str) {
        this.str = str;
    }

    public String toString() {
        return this.str;
    }

    /**
     * Compares with the string, not name(); here they differ only in case, so "MAX_PARALLEL" also
     * matches.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.str);
    }
}
