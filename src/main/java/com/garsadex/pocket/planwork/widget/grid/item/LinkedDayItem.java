/*
 * Day cell with flags for joining neighbouring days of one shift into a strip; by default every
 * cell starts a new block with empty neighbours, so isStart is true unless overridden.
 */
package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 连续显示班次的日期格: 相邻同一班次的日子连成一条, 在一周的两端断开.
 */
public interface LinkedDayItem extends DayItem {

    /** 本格是一周的第一天. */
    default boolean isStartOfWeek() {
        return false;
    }

    /** 本格是一周的最后一天. */
    default boolean isEndOfWeek() {
        return false;
    }

    /** 本格的班次与前一天不同. */
    default boolean isNewBlock() {
        return true;
    }

    default boolean isPrevEmpty() {
        return true;
    }

    /** 后一天没有同一班次. */
    default boolean isNextEmpty() {
        return true;
    }

    /** 一条班次的开始. */
    default boolean isStart() {
        return isNewBlock() || isPrevEmpty();
    }
}
