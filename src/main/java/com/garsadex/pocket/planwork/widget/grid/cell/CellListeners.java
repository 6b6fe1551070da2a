package com.garsadex.pocket.planwork.widget.grid.cell;

import com.garsadex.pocket.planwork.widget.grid.core.GridView;

/**
 * 可编辑格子的监听.
 */
public class CellListeners {

    /** 同 GridView.CellClickListener. */
    public interface CellClickListener extends GridView.CellClickListener {
    }
}
