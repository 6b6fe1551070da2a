package com.garsadex.pocket.uin.common.chooserrefact;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base of the chooser pages: holds the context, an inflater and the shown items.
 * The list given to the constructor is used as it is (not copied), so a page that edits it and
 * calls notifyDataSetChanged sees the change; null becomes an empty list.
 */
public abstract class BaseMixAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseMixAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    /** Replaces the shown items and refreshes. */
    public void setItems(List<T> newItems) {
        this.items = newItems != null ? newItems : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
