package com.garsadex.pocket.utils;

import java.util.List;

/**
 * List checks: non-empty, same elements in the same order.
 */
public class ListUtils {

    /** Whether two elements count as the same. */
    public interface ElementMatcher<T> {
        boolean matches(T a, T b);
    }

    private ListUtils() {
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /** Same size and equal elements in order; null and empty lists count as the same. */
    public static <T> boolean isSame(List<T> a, List<T> b) {
        return isSame(a, b, new ElementMatcher<T>() {
            @Override
            public boolean matches(T x, T y) {
                return x == null ? y == null : x.equals(y);
            }
        });
    }

    public static <T> boolean isSame(List<T> a, List<T> b, ElementMatcher<T> matcher) {
        int na = a == null ? 0 : a.size();
        int nb = b == null ? 0 : b.size();
        if (na != nb) {
            return false;
        }
        for (int i = 0; i < na; i++) {
            if (!matcher.matches(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
