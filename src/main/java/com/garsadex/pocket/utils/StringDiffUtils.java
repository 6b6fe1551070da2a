package com.garsadex.pocket.utils;

/**
 * Compares field values to find which fields of a record changed.
 */
public final class StringDiffUtils {

    private StringDiffUtils() {
    }

    /**
     * Whether the new value differs from the old one. Two nulls are the same; null and an empty
     * string are different, as are null and any other value.
     */
    public static boolean isDifferent(Object newValue, Object oldValue) {
        if (newValue == null) {
            return oldValue != null;
        }
        return !newValue.equals(oldValue);
    }
}
