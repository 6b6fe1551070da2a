/*
 * Week-view table controller that keeps all behaviour of TableController. It only supplies a
 * WeeklyTableAdapter built from the shared layout manager, the current model and the linked flag.
 */
package com.garsadex.pocket.planwork.widget.table.controller;

import android.content.Context;

import com.garsadex.pocket.planwork.widget.table.view.BaseTableAdapter;
import com.garsadex.pocket.planwork.widget.table.view.WeeklyTableAdapter;
import com.garsadex.pocket.planwork.widget.holder.BaseHolder;
import com.garsadex.pocket.uin.widget.PocketRecyclerView;

/**
 * 周视图
 *
 */
public class WeeklyTableController extends TableController {

    public WeeklyTableController(Context context, PocketRecyclerView rv, boolean linked) {
        super(context, rv, linked);
    }

    @Override
    protected BaseTableAdapter<? extends BaseHolder> createAdapter(boolean linked) {
        return new WeeklyTableAdapter(context, layoutManager, model, linked);
    }


}
