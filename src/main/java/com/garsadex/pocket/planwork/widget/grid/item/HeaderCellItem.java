/*
 * Cell type for a header cell that carries only its text.
 */
package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中的标题格。
 */
public interface HeaderCellItem extends CellItem {

    default String getText() {
        return null;
    }
}
