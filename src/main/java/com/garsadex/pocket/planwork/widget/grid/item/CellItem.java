package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 网格中的一格。The grid adapters pick the holder by the sub-interface a cell implements.
 */
public interface CellItem {
}
