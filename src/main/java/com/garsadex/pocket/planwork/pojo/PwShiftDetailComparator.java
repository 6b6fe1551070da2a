/*
 * Sorts PB_PwShiftDetail entries by index, highest first, and by clock_type, highest first, when
 * the indexes are equal. Null entries and entries missing either field go to the end.
 */
package com.garsadex.pocket.planwork.pojo;

import com.garsadex.pocket.protobuf.PB_PwShiftDetail;

import java.util.Comparator;

/**
 * 排序 pb_shitft_detail数组
 */
public class PwShiftDetailComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDetails((PB_PwShiftDetail) lhs, (PB_PwShiftDetail) rhs);
    }

    public int compareDetails(PB_PwShiftDetail d1, PB_PwShiftDetail d2) {
        if (d1 == d2) {
            return 0;
        }

        if (d1 == null || d1.clock_type == null || d1.index == null) {
            return 1;
        }
        if (d2 == null || d2.clock_type == null || d2.index == null) {
            return -1;
        }

        if (d1.index.equals(d2.index)) {
            // The arguments are swapped to give descending order, so index 2 sorts before index 1.
            return d2.clock_type.compareTo(d1.clock_type);
        } else {
            return d2.index.compareTo(d1.index);
        }
    }
}
