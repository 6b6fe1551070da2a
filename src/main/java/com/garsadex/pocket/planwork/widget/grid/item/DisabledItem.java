package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中不可选的格，只显示文字。Cells give the text as getText or getLabel.
 */
public interface DisabledItem extends CellItem {

    default String getText() {
        return getLabel();
    }

    default String getLabel() {
        return null;
    }
}
