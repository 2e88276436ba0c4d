/*
 * Argument guard: a null value fails at once with a NullPointerException whose message names the
 * argument.
 */
package com.bribetra.commons;

public class Checks {

    private Checks() {
    }

    /**
     * Throws NullPointerException naming the argument when the value is null.
     */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
