/*
 * Integer comparator with direct tests: isGreater is lhs > rhs, so compareNumber(5, 3) returns 1
 * and a sort places 3 before 5; equal values return 0.
 */
package com.garsadex.pocket.common.comparator;


public class DescendingNumberComparator extends NumberComparator<Integer> {

    @Override
    public boolean isLess(Integer lhs, Integer rhs) {
        return lessInt(lhs, rhs);
    }

    @Override
    public boolean isGreater(Integer lhs, Integer rhs) {
        return greaterInt(lhs, rhs);
    }

    public boolean greaterInt(Integer lhs, Integer rhs) {
        return lhs.intValue() > rhs.intValue();
    }

    public boolean lessInt(Integer lhs, Integer rhs) {
        return lhs.intValue() < rhs.intValue();
    }

}
