/*
 * Schedule table cell giving its text plus edge and link flags; every flag defaults to false, so a
 * cell counts as linked only if it overrides isLinkedLeft or isLinkedRight.
 */
package com.garsadex.pocket.planwork.widget.table.cell.item;

import com.garsadex.pocket.planwork.widget.item.TypedItem;

/**
 * 排班表中的班次格: 文字与同一班次相连的情况.
 */
public interface PlanItem extends TypedItem {

    String getText();

    /** 在表格左端 (第一列数据). */
    default boolean isLeftEdge() {
        return false;
    }

    /** 在表格右端 (最后一列). */
    default boolean isRightEdge() {
        return false;
    }

    /** 与相邻格是同一班次, 连成一条显示. */
    default boolean isLinkedShift() {
        return isLinkedLeft() || isLinkedRight();
    }

    default boolean isLinkedLeft() {
        return false;
    }

    default boolean isLinkedRight() {
        return false;
    }
}
