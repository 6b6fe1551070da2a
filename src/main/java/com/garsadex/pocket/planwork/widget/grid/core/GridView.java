/*
 * Contract for a grid of seven columns per row: callers supply the cell list and a listener that
 * gets the clicked cell's list index, row and column.
 */
package com.garsadex.pocket.planwork.widget.grid.core;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;

import java.util.List;

/**
 * 按星期排列的日期格子 (每行 7 格).
 */
public interface GridView {

    int COLUMN_COUNT = 7;

    /** 点击了某格: linearIndex 为在列表中的序号, row/col 为行列 (从0起). */
    interface CellClickListener {
        void onCellClick(int linearIndex, int row, int col, CellItem item);
    }

    void setItems(List<CellItem> items);

    void setOnCellClickListener(CellClickListener listener);
}
