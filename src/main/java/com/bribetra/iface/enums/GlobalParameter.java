/*
 * Maps global setting constants to dotted key strings, which toString returns and equalsStr
 * matches ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumUtils;

public enum GlobalParameter implements EnumUtils.StringComparable {
    THREAD_NUM("global.thrd.num"),
    THREAD_MANAGEMENT_MODE("global.thrd.management_mode"),
    MIN_VALID_EYES_DISTANCE("global.min_valid_eyes_distance"),
    MIN_VALID_IMAGE_SIZE("global.min_valid_image_size"),
    GET_LIST_OF_ALL_PARAMS("pa.get_list_of_all_params");

    private final String str;

    private GlobalParameter(String str) {
        this.str = str;
    }

    public String toString() {
        return this.str;
    }

    /**
     * Compares with the dotted key, not the constant name: "GLOBAL.THRD.NUM" matches THREAD_NUM
     * but "THREAD_NUM" does not.
     */
    public boolean equalsStr(String id) {
        return id.equalsIgnoreCase(this.str);
    }
}
