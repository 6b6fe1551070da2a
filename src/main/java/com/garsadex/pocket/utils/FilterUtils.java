package com.garsadex.pocket.utils;

/**
 * Element tests for the list helpers (CollectionUtils2, the list controllers).
 */
public class FilterUtils {

    private FilterUtils() {
    }

    /** Whether an element is wanted. */
    public interface Filter2<T> {
        boolean matches(T element);
    }
}
