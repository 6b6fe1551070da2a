/*
 * Wraps another RecyclerView adapter and adds at most one header row before its items and one
 * footer row after them. getItemCount and getItemViewType shift positions by one when a header
 * exists, and onCreateViewHolder builds plain holders around the stored header or footer view.
 * onBindViewHolder forwards only the wrapped rows, with the shifted index, so header and footer
 * views are shown as given and never bound.
 */
package com.garsadex.pocket.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含头和尾巴的{@code RecyclerView.Adapter}
 */
@SuppressWarnings("rawtypes")
public class HeaderFooterAdapter extends RecyclerView.Adapter {
    private RecyclerView.Adapter wrappedAdapter;

    private List<View> headers = new ArrayList<View>();
    private List<View> footers = new ArrayList<View>();

    /**
     * Wrapped items keep their own view types, so a wrapped adapter that returns 1 or 2 would have
     * those rows built as footer or header holders.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 2;
    private static final int ITEM_VIEW_TYPE_NORMAL = 0;
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;

    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public void setWrappedAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // 尾部
            case ITEM_VIEW_TYPE_FOOTER: {
                // Only the first view in each list is used, and the count adds one row per
                // non-empty list however many views it holds.
                viewHolder = new SpecialViewHolder(footers.get(0));
            }
            break;
            // 头部
            case ITEM_VIEW_TYPE_HEADER: {
                viewHolder = new SpecialViewHolder(headers.get(0));
            }
            break;
            default: {
                // With no wrapped adapter this returns null, but getItemCount then counts only
                // header and footer rows, so every position gets a header or footer type and this
                // case is not reached.
                viewHolder = wrappedAdapter == null ? null : wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        return viewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (!hasFooter(i) && !hasHeader(i)) {
            if (wrappedAdapter != null) {
                // Example: one header, one footer and three wrapped items give five rows; rows 1
                // to 3 bind wrapped positions 0 to 2.
                wrappedAdapter.onBindViewHolder(holder, headers.size() > 0 ? i - 1 : i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        boolean hasHeader = headers.size() > 0;
        if (hasHeader && position == 0) {
            return ITEM_VIEW_TYPE_HEADER;
        }

        boolean hasFooter = footers.size() > 0;
        if (hasFooter && position == getItemCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        }

        return wrappedAdapter == null ? ITEM_VIEW_TYPE_NORMAL
                : wrappedAdapter.getItemViewType(hasHeader ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        int retItemCount = wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();

        if (headers.size() > 0) {
            retItemCount++;
        }

        if (footers.size() > 0) {
            retItemCount++;
        }

        return retItemCount;
    }

    public boolean hasHeader(int position) {
        boolean hasHeader = headers.size() > 0;
        if (hasHeader && position == 0) {
            return true;
        }

        return false;
    }

    public boolean hasFooter(int position) {
        boolean hasFooter = footers.size() > 0;
        if (hasFooter && position == getItemCount() - 1) {
            return true;
        }

        return false;
    }

    private class SpecialViewHolder extends RecyclerView.ViewHolder {

        public SpecialViewHolder(View itemView) {
            super(itemView);
        }
    }
}
