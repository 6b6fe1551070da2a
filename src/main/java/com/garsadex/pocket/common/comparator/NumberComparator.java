/*
 * Comparator base for numbers: compare passes both values to compareNumber, which asks the
 * subclass's isGreater, then isLess, and maps the answers to 1, -1 or 0.
 */
package com.garsadex.pocket.common.comparator;

import java.util.Comparator;

public abstract class NumberComparator<T extends Number> implements Comparator<T> {

    @Override
    public int compare(T lhs, T rhs) {
        return compareNumber(lhs, rhs);
    }

    // A null on either side counts as greater.
    public int compareNumber(T lhs, T rhs) {
        if (lhs == null || rhs == null) {
            return 1;
        }
        if (isGreater(lhs, rhs)) {
            return 1;
        } else if (isLess(lhs, rhs)) {
            return -1;
        } else {
            return 0;
        }
    }

    public abstract boolean isLess(T lhs, T rhs);

    public abstract boolean isGreater(T lhs, T rhs);
}
