/*
 * Finds enum constants by a key that each constant matches for itself (string or int), by ordinal,
 * or by case-insensitive name, and lists constant names. The keyed and name lookups scan the
 * constants in declaration order and return the first match. When nothing matches they throw a
 * RuntimeException, unless the nullable flag is set, in which case they return null.
 */
package com.bribetra.commons;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EnumUtils {

    /**
     * Interface for enumerable types with String keys. The equalsStr() method can be overriden..
     */
    public static interface StringComparable
    {
        public boolean equalsStr(String id);
    }


    /**
     * Interface for enumerable types with Integer keys.
     */
    public static interface IntComparable
    {
        public boolean equalsInt(int id);
    }

    public interface IHasNativeValue
    {
        int getNativeValue();
    }

    public static <T extends Enum<T> & StringComparable> T get(Class<T> fromEnum, String id) {
        return get(fromEnum, id, false);
    }

    /**
     * Each constant's equalsStr decides the match. If two constants accept the same id, the one
     * declared first wins, because EnumSet.allOf iterates in ordinal order.
     */
    public static <T extends Enum<T> & StringComparable> T get(Class<T> fromEnum, String id, boolean isNullable) {
        for (T p : EnumSet.allOf(fromEnum)) {
            if (p.equalsStr(id)) {
                return p;
            }
        }
        if (!isNullable) {
            throw new RuntimeException("Unsupported id for " + fromEnum.toString() + " : " + id);
        }
        return null;
    }

    public static <T extends Enum<T> & IntComparable> T get(Class<T> fromEnum, int id) {
        return get(fromEnum, id, false);
    }

    /**
     * This uses the same first-match scan as the string overload, but through equalsInt.
     */
    public static <T extends Enum<T> & IntComparable> T get(Class<T> fromEnum, int id, boolean isNullable) {
        for (T p : EnumSet.allOf(fromEnum)) {
            if (p.equalsInt(id)) {
                return p;
            }
        }
        if (!isNullable) {
            throw new RuntimeException("Unsupported id for " + fromEnum.toString() + " : " + id);
        }
        return null;
    }

    /**
     * There is no bounds check here. An id outside 0 to count-1 raises
     * ArrayIndexOutOfBoundsException.
     */
    public static <T extends Enum<T>> T fromOrdinal(Class<T> fromEnum, int id) {
        T[] enums = fromEnum.getEnumConstants();
        return enums[id];
    }

    public static <T extends Enum<T>> T fromName(Class<T> clazz, String name, boolean isNullable) {
        for (T c : clazz.getEnumConstants()) {
            // Matches against name() ignoring case, so "red" finds RED. A null name matches
            // nothing.
            if (c.name().equalsIgnoreCase(name)) {
                return c;
            }
        }
        if (!isNullable) {
            // The message lists toString() values, which can differ from the name() values matched
            // above.
            throw new RuntimeException(clazz.getName() + ": undefined name " + name + ", allowed names: " + getNames(clazz));
        }
        return null;
    }

    public static <T extends Enum<T>> String[] getNamesArray(Class<T> clazz) {
        return getNames(clazz).toArray(new String[0]);
    }

    public static <T extends Enum<T>> List<String> getNames(Class<T> clazz) {
        List<String> result = new ArrayList<>();
        for (T c : clazz.getEnumConstants()) {
            result.add(c.toString());
        }
        return result;
    }

    public static <T extends Enum<T>> boolean oneOf(T lhs, T... rhs) {
        for (T r : rhs) {
            // Identity comparison is exact for enum constants. An empty rhs gives false.
            if (r == lhs) {
                return true;
            }
        }
        return false;
    }

}
