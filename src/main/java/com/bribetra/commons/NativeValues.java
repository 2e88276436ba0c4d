/*
 * Converts enum constants that carry an int native value to and from that int. A single value is
 * found by exact match. Constants are packed into a bit mask by OR-ing their values, and a mask is
 * unpacked back into an EnumSet.
 */
package com.bribetra.commons;

import com.bribetra.commons.EnumUtils.IHasNativeValue;

import java.util.EnumSet;

public class NativeValues {

    private NativeValues() {
    }

    /**
     * Returns the first constant in declaration order with an equal value. If none matches, it
     * throws unless allowNulls is set.
     */
    public static <T extends Enum<T> & IHasNativeValue> T fromNative(Class<T> clazz, int nativeValue, boolean allowNulls) {
        Checks.checkNotNull("clazz", clazz);
        for (T c : clazz.getEnumConstants()) {
            if (c.getNativeValue() == nativeValue) {
                return c;
            }
        }
        if (!allowNulls) {
            throw new RuntimeException(clazz.getName() + ": undefined native value " + nativeValue);
        }
        return null;
    }

    public static <E extends Enum<E> & IHasNativeValue> int toNativeFlags(Iterable<? extends E> flags) {
        int result = 0;
        if (flags != null) {
            for (E e : flags) {
                // OR-ing makes duplicate flags harmless: values 1, 4 and 4 give 5. A null input
                // yields 0.
                result |= e.getNativeValue();
            }
        }
        return result;
    }

    @SafeVarargs
    public static <E extends Enum<E> & IHasNativeValue> int toNativeFlags(E... flags) {
        int result = 0;
        if (flags != null) {
            for (E e : flags) {
                result |= e.getNativeValue();
            }
        }
        return result;
    }

    public static <E extends Enum<E> & IHasNativeValue> EnumSet<E> fromNativeFlags(Class<E> clazz, int nativeFlags) {
        Checks.checkNotNull("clazz", clazz);
        EnumSet<E> result = EnumSet.noneOf(clazz);
        for (E constant : clazz.getEnumConstants()) {
            // Any shared bit counts, so a constant with value 6 is included for mask 2. A constant
            // with value 0 is never included.
            if ((constant.getNativeValue() & nativeFlags) != 0) {
                result.add(constant);
            }
        }
        return result;
    }

}
