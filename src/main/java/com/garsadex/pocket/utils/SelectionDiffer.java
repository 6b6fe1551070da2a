package com.garsadex.pocket.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Comparisons of a selection with the list it came from.
 */
public class SelectionDiffer {

    private SelectionDiffer() {
    }

    /**
     * Fills added with the entries of current missing from original, and removed with the entries
     * of original missing from current; both keep their lists' order.
     */
    public static <T> void diff(Collection<T> original, Collection<T> current, List<T> added, List<T> removed) {
        if (current != null) {
            for (T t : current) {
                if (original == null || !original.contains(t)) {
                    added.add(t);
                }
            }
        }
        if (original != null) {
            for (T t : original) {
                if (current == null || !current.contains(t)) {
                    removed.add(t);
                }
            }
        }
    }

    /** The last loaded entry, the one a newer entry is compared with; null for an empty list. */
    public static <T> T findSelected(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** A new list of at most the first count entries; null for null. */
    public static <T> List<T> head(List<T> list, int count) {
        if (list == null) {
            return null;
        }
        return new ArrayList<T>(list.subList(0, Math.max(0, Math.min(count, list.size()))));
    }
}
