package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中的标题格。Cells give their title under one of the names below; each defaults to the next.
 */
public interface HeaderCellItem extends CellItem {

    default String getText() {
        return getName();
    }

    default String getName() {
        return null;
    }
}
