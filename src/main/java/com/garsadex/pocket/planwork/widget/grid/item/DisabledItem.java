/*
 * Cell type for an unselectable cell that carries only text.
 */
package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中不可选的格，只显示文字。
 */
public interface DisabledItem extends CellItem {

    default String getText() {
        return null;
    }
}
