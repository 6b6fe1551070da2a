/*
 * Read-only month schedule grid that adds nothing to GridController beyond passing on the context
 * and RecyclerView.
 */
package com.garsadex.pocket.planwork.widget.grid.table;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.garsadex.pocket.planwork.widget.grid.core.GridController;

/**
 * 只读的月排班表 (我的排班): 日期格与连续显示的班次.
 */
public class TableAdapter extends GridController {

    public TableAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
