/*
 * Argument guard for this package: a null value fails at once with a NullPointerException that
 * names the argument.
 */
package com.bribetra.iengine.ansiiso.utils;

public class Checks {

    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
