/*
 * Backs a list view with SignSearchItem rows, showing each title over its subtitle in the platform
 * two-line layout.
 */
package com.garsadex.pocket.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索结果列表：每行显示名称和地址。
 */
public class SearchResultAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<SignSearchItem> data = new ArrayList<SignSearchItem>();

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so edits made through it change what the adapter shows.
     */
    public List<SignSearchItem> getData() {
        return data;
    }

    public void setData(List<SignSearchItem> data) {
        // Null becomes an empty list so getCount works; the caller must still call
        // notifyDataSetChanged to refresh the view.
        this.data = data == null ? new ArrayList<SignSearchItem>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SignSearchItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; every row uses the same layout, so no view type
        // check is needed.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        SignSearchItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getSubtitle());
        return view;
    }
}
