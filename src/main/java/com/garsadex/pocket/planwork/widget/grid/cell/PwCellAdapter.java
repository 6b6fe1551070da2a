/*
 * Extends GridController for an editable month grid in which tapping a day cell makes it the only
 * selected one. The constructor installs its own handler through the base setter. The overridden
 * setOnCellClickListener stores the caller's listener, which is called after the selection is
 * updated.
 */
package com.garsadex.pocket.planwork.widget.grid.cell;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garsadex.pocket.planwork.widget.grid.EditablePlanGridAdapter;
import com.garsadex.pocket.planwork.widget.grid.PlanGridBaseAdapter;
import com.garsadex.pocket.planwork.widget.grid.core.GridController;
import com.garsadex.pocket.planwork.widget.grid.core.GridView;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑的月排班格子 (单人月表): 点击日期格时选中该格.
 */
public class PwCellAdapter extends GridController {

    private List<CellItem> cells = new ArrayList<CellItem>();
    private GridView.CellClickListener listener;

    public PwCellAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // super is needed here: the override below only stores the outer listener and would never
        // reach the grid.
        super.setOnCellClickListener(new GridView.CellClickListener() {
            @Override
            public void onCellClick(int linearIndex, int row, int col, CellItem item) {
                if (item instanceof DayItem) {
                    // Clearing first keeps at most one day selected among the cells given to
                    // setCells.
                    clearSelection();
                    ((DayItem) item).setSelected(true);
                    refresh();
                }
                if (listener != null) listener.onCellClick(linearIndex, row, col, item);
            }
        });
    }

    @Override
    protected PlanGridBaseAdapter createAdapter(Context context, GridLayoutManager layoutManager) {
        // Called from the GridController constructor before this class's field initializers run,
        // so it must not rely on instance fields.
        return new EditablePlanGridAdapter(context, layoutManager, COLUMN_COUNT);
    }

    @Override
    public void setOnCellClickListener(GridView.CellClickListener listener) {
        this.listener = listener;
    }

    public void setCells(List<CellItem> cells) {
        // The list itself is kept rather than copied, so clearSelection sees the same cell objects
        // the grid shows.
        this.cells = cells != null ? cells : new ArrayList<CellItem>();
        setItems(this.cells);
    }

    public void clearSelection() {
        for (CellItem c : cells) {
            if (c instanceof DayItem) ((DayItem) c).setSelected(false);
        }
    }
}
