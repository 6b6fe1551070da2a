package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中的空白格，不显示内容。
 */
public interface EmptyCellItem extends CellItem {
}
