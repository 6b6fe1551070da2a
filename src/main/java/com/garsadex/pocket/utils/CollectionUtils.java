/*
 * Null-tolerant helpers. The emptiness tests for collections, maps and arrays treat null as empty,
 * and the index checks treat a null list as having no valid index. The list comparisons treat null
 * and empty as equal. isActivityAlive tells whether an Activity is neither finishing nor
 * destroyed.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;
import android.widget.ListView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Null-safe checks on collections and list indexes, and whether an activity can still show things. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isValidIndex(int index, List<?> list) {
        return isValidIndex(list, index);
    }

    /** Whether a clicked list position falls on a data row (not on a header or footer). */
    public static boolean isValidPosition(int position, ListView listView) {
        if (listView == null) return false;
        int headers = listView.getHeaderViewsCount();
        int footers = listView.getFooterViewsCount();
        // The ListView count includes header and footer rows, so with 1 header, 10 data rows and 1
        // footer, positions 1 to 10 are valid.
        return position >= headers && position < listView.getCount() - footers;
    }

    /** Same elements in the same order. */
    public static boolean isSame(List<?> a, List<?> b) {
        if (a == b) return true;
        // A null list equals another null or empty list, so isSame(null, []) is true.
        if (a == null || b == null) return isEmpty(a) && isEmpty(b);
        return a.equals(b);
    }

    public static boolean isDifferent(List<?> a, List<?> b) {
        return !isSame(a, b);
    }

    /** Same elements, in any order. */
    public static boolean isSameContent(Collection<?> a, Collection<?> b) {
        if (isEmpty(a) || isEmpty(b)) return isEmpty(a) && isEmpty(b);
        // Equal sizes plus containment both ways ignore order but not repeat counts: [a, a, b] and
        // [a, b, b] count as the same.
        return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
