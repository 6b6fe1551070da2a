/*
 * List adapter over a caller-supplied list of SalesOpp items: each row is inflated from
 * activity_sales_opp_home_item once, keeps its SalesOppViewHolder in the view tag for reuse, and
 * is filled by the holder's bind call.
 */
package com.garsadex.pocket.salesopp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.subscribe.controller.SalesOppViewHolder;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 商机列表的适配器: 每行为名称、所属客户、预计成交金额和销售阶段.
 */
public class SalesOppAdapter<T extends SalesOpp> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> opps;

    public SalesOppAdapter(Context context, List<T> opps) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is stored as is, not copied, so later edits to it are what the adapter
        // reads.
        this.opps = opps;
    }

    @Override
    public int getCount() {
        return opps == null ? 0 : opps.size();
    }

    @Override
    public T getItem(int position) {
        return opps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The opportunity's serverId serves as the row id.
        return opps.get(position).serverId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SalesOppViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_sales_opp_home_item, parent, false);
            holder = new SalesOppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was inflated, so only bind
            // runs again.
            holder = (SalesOppViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }
}
