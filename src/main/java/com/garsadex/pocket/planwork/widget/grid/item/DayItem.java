package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中的一天：日期文字、班次名称、班次颜色和选中状态。Cells give each value under one of the names
 * below; each defaults to the next, and a cell that keeps no selection is never selected.
 */
public interface DayItem extends CellItem {

    default String getText() {
        return getLabel();
    }

    default String getLabel() {
        return null;
    }

    default String getShiftName() {
        return getSubLabel();
    }

    default String getSubLabel() {
        return null;
    }

    default String getShiftDesc() {
        return getHint();
    }

    default String getHint() {
        return null;
    }

    /** The shift colour as #RRGGBB text, or null. */
    default String getColor() {
        return getShiftColor();
    }

    default String getShiftColor() {
        return null;
    }

    default boolean isSelected() {
        return false;
    }

    default void setSelected(boolean selected) {
    }
}
