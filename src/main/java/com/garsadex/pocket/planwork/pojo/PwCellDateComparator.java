/*
 * Orders PB_PwCell clock entries by date, earliest first, and places null cells or cells without a
 * date after those that have one.
 */
package com.garsadex.pocket.planwork.pojo;

import com.garsadex.pocket.protobuf.PB_PwCell;

import java.util.Comparator;

/**
 * 打卡时间排序器 clock_cell数组
 */
public class PwCellDateComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        // The raw Comparator casts both arguments, so any element that is not a PB_PwCell throws
        // ClassCastException.
        return compareCells((PB_PwCell) lhs, (PB_PwCell) rhs);
    }

    public int compareCells(PB_PwCell c1, PB_PwCell c2) {
        if(c1 == c2) {
            return 0;
        }
        if(c1 == null || c1.date == null) {
            return 1;
        }
        if(c2 == null || c2.date == null) {
            return -1;
        }
        return c1.date.compareTo(c2.date);
    }
}
