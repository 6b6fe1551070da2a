package com.garsadex.pocket.utils;

import com.garsadex.pocket.utils.FilterUtils.Filter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * List searches and removals driven by a {@link Filter2}; all accept a null list.
 */
public class CollectionUtils2 {

    private CollectionUtils2() {
    }

    /** Position of the first match, or -1. */
    public static <T> int indexOf(List<T> list, Filter2<? super T> filter) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (filter.matches(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The first match, or null. */
    public static <T> T find(List<T> list, Filter2<? super T> filter) {
        int i = indexOf(list, filter);
        return i < 0 ? null : list.get(i);
    }

    /** A new list of the matches, in order. */
    public static <T> List<T> filter(List<T> list, Filter2<? super T> filter) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            for (T item : list) {
                if (filter.matches(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** Removes the first match and returns it, or null when none. */
    public static <T> T remove(List<T> list, Filter2<? super T> filter) {
        int i = indexOf(list, filter);
        return i < 0 ? null : list.remove(i);
    }

    /** Removes every match; returns how many were removed. */
    public static <T> int removeMatching(List<T> list, Filter2<? super T> filter) {
        int count = 0;
        if (list != null) {
            for (Iterator<T> it = list.iterator(); it.hasNext();) {
                if (filter.matches(it.next())) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }
}
