/*
 * Integer comparator whose isGreater answers lhs < rhs and whose isLess answers lhs > rhs, so
 * compareNumber(3, 5) returns 1 and a sort places 5 before 3.
 */
package com.garsadex.pocket.common.comparator;


public class AscendingNumberComparator extends NumberComparator<Integer> {

    @Override
    public boolean isLess(Integer lhs, Integer rhs) {
        return greaterInt(lhs, rhs);
    }

    @Override
    public boolean isGreater(Integer lhs, Integer rhs) {
        return lessInt(lhs, rhs);
    }

    public boolean lessInt(Integer lhs, Integer rhs) {
        return lhs.intValue() < rhs.intValue();
    }

    public boolean greaterInt(Integer lhs, Integer rhs) {
        return lhs.intValue() > rhs.intValue();
    }
}
