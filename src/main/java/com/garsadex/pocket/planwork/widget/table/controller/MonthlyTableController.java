/*
 * Month-view table controller that inherits setup, model, refresh and click handling from
 * TableController. Its only job is to supply a MonthlyTableAdapter built from the shared layout
 * manager, the current model and the linked flag.
 */
package com.garsadex.pocket.planwork.widget.table.controller;

import android.content.Context;

import com.garsadex.pocket.planwork.widget.table.view.BaseTableAdapter;
import com.garsadex.pocket.planwork.widget.table.view.MonthlyTableAdapter;
import com.garsadex.pocket.planwork.widget.holder.BaseHolder;
import com.garsadex.pocket.uin.widget.PocketRecyclerView;

/**
 * 月视图
 *
 */
public class MonthlyTableController extends TableController {

    public MonthlyTableController(Context context, PocketRecyclerView rv, boolean linked) {
        super(context, rv, linked);
    }

    @Override
    protected BaseTableAdapter<? extends BaseHolder> createAdapter(boolean linked) {
        return new MonthlyTableAdapter(context, layoutManager, model, linked);
    }
}
