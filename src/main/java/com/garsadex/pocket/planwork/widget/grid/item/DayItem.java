package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中的一天：日期文字、班次名称、班次颜色和选中状态。A cell that keeps no selection is never
 * selected.
 */
public interface DayItem extends CellItem {

    default String getText() {
        return null;
    }

    default String getShiftName() {
        return null;
    }

    default String getShiftDesc() {
        return null;
    }

    /** The shift colour as #RRGGBB text, or null. */
    default String getColor() {
        return null;
    }

    default boolean isSelected() {
        return false;
    }

    default void setSelected(boolean selected) {
    }
}
