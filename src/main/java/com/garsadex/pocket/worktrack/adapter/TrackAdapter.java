/*
 * Feeds a list with one TimelineRow per timeline entry. Each row gets the previous, current and
 * next entries along with its position, the total count and the showDetail flag. A recycled view
 * is reused only when it is already a TimelineRow.
 */
package com.garsadex.pocket.worktrack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;
import com.garsadex.pocket.worktrack.wedgit.TimelineRow;

import java.util.List;

/**
 * 轨迹详情的时间线列表：每段时间线一行 {@link TimelineRow}，各行需知道前后两段。
 */
public class TrackAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied.
     */
    private final List<TimelineDetailVo> items;
    /** 轨迹是否已结束，结束时最后一段显示结束 */
    private boolean showDetail;

    public TrackAdapter(Context context, List<TimelineDetailVo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Does not redraw by itself; call notifyDataSetChanged after changing it.
     */
    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TimelineDetailVo getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getView relies on this for
        // the first and last rows.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineRow row;
        if (convertView instanceof TimelineRow) {
            row = (TimelineRow) convertView;
        } else {
            row = new TimelineRow(context);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // The first row gets null as its previous entry and the last row gets null as its next
        // one; with 3 items, row 2 gets items 1, 2 and null.
        row.setData(getItem(position - 1), getItem(position), getItem(position + 1), position, getCount(),
                showDetail);
        return row;
    }
}
