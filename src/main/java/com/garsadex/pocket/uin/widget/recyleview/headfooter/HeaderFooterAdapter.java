/*
 * Presents header views first, then the wrapped adapter's items, then footer views, translating
 * positions and view types between the two adapters. An observer on the wrapped adapter shifts
 * each reported range by the header count and turns moves into a full refresh. Header and footer
 * views go to RecyclerView inside FixedHolder and are never bound; only positions in the wrapped
 * range reach the wrapped adapter's bind.
 */
package com.garsadex.pocket.uin.widget.recyleview.headfooter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows header views above its rows (and footer views below).
 * Header and footer views get their own view types, so the wrapped adapter keeps its own types.
 */
public class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types count up from Integer.MIN_VALUE and footer types from Integer.MIN_VALUE / 2;
     * the wrapped adapter's own types must stay outside these ranges or they are taken for headers
     * or footers.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<VH> wrapped;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();

    public HeaderFooterAdapter(RecyclerView.Adapter<VH> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeader(View view) {
        // Adding a view already present is ignored.
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + wrapped.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // The type carries the header's index, which onCreateViewHolder uses to find the view.
            // Example: 2 headers and 5 items give types MIN and MIN + 1 at positions 0 and 1,
            // wrapped positions 0 to 4 at 2 to 6, and footer type MIN / 2 at 7.
            return TYPE_HEADER_BASE + position;
        }
        int inner = position - headers.size();
        if (inner < wrapped.getItemCount()) {
            return wrapped.getItemViewType(inner);
        }
        return TYPE_FOOTER_BASE + inner - wrapped.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder wraps the header or footer view itself, not a new view.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
            return new FixedHolder(headers.get(viewType - TYPE_HEADER_BASE));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
            return new FixedHolder(footers.get(viewType - TYPE_FOOTER_BASE));
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int inner = position - headers.size();
        // Header and footer views are fixed and need no binding.
        if (!(holder instanceof FixedHolder) && inner >= 0 && inner < wrapped.getItemCount()) {
            wrapped.onBindViewHolder((VH) holder, inner);
        }
    }

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
