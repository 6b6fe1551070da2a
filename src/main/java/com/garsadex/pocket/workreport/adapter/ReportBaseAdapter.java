/*
 * Base adapter for the report statistics lists. It keeps the item list and an inflater built from
 * the context, and it answers count, item and id from that list, so a subclass only has to supply
 * getView.
 */
package com.garsadex.pocket.workreport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 汇报统计列表的 adapter 基类: 数据列表与 inflater, 子类只写 getView.
 */
public abstract class ReportBaseAdapter<T> extends BaseAdapter {
    /**
     * This is the simple name of the runtime subclass, so each subclass logs under its own tag.
     */
    protected final String logTag = getClass().getSimpleName();
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<T> items;

    public ReportBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here. getItem has no such guard and would fail on a null
        // list.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
