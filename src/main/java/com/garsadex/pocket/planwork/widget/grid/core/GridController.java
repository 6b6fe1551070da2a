/*
 * Connects a RecyclerView to a plan grid adapter, using a GridLayoutManager COLUMN_COUNT cells
 * wide plus a divider decoration. Adapter item clicks are turned into a linear index, row and
 * column. Subclasses choose the adapter by overriding createAdapter, which the constructor calls
 * before wiring the view.
 */
package com.garsadex.pocket.planwork.widget.grid.core;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.planwork.widget.grid.PlanGridAdapter;
import com.garsadex.pocket.planwork.widget.grid.PlanGridBaseAdapter;
import com.garsadex.pocket.planwork.widget.grid.PlanGridDividerDecoration;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;

import java.util.List;

/**
 * 把格子显示在 RecyclerView 中 (GridLayoutManager, 每行 7 格), 并把点击转为行列.
 */
public class GridController implements GridView {

    protected final Context context;
    protected final RecyclerView recyclerView;
    protected final GridLayoutManager layoutManager;
    protected final PlanGridBaseAdapter adapter;
    private CellClickListener cellClickListener;

    public GridController(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutManager = new GridLayoutManager(context, COLUMN_COUNT);
        // createAdapter runs inside this constructor, before any subclass fields are initialized.
        this.adapter = createAdapter(context, layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration takes the adapter's divider height, so the adapter must be created first.
        recyclerView.addItemDecoration(new PlanGridDividerDecoration(context, COLUMN_COUNT, adapter.getDividerHeight()));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cellClickListener != null) {
                    // Row and column come from the flat position: if COLUMN_COUNT is 7, position
                    // 15 is row 2, column 1.
                    cellClickListener.onCellClick(position, position / COLUMN_COUNT, position % COLUMN_COUNT,
                            adapter.getItem(position));
                }
            }
        });
    }

    protected PlanGridBaseAdapter createAdapter(Context context, GridLayoutManager layoutManager) {
        return new PlanGridAdapter(context, layoutManager, COLUMN_COUNT);
    }

    @Override
    public void setItems(List<CellItem> items) {
        // The whole grid is redrawn after every setItems.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setOnCellClickListener(CellClickListener listener) {
        this.cellClickListener = listener;
    }

    /**
     * Redraws every cell, for when cell objects have changed in place.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
