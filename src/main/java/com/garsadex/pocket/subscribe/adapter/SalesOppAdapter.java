/*
 * Renders sales-opportunity rows. getView inflates a row or reuses one holding a
 * SalesOppViewHolder in its tag, binds SalesOpp items with their position, and skips binding for
 * other item types.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.subscribe.controller.SalesOppViewHolder;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 商机adapter
 */
public class SalesOppAdapter extends AbstractSubscribeAdapter {

    public SalesOppAdapter(Context context, List<Object> items2) {
        super(context, items2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SalesOppViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_sales_opp_home_item, parent, false);
            holder = new SalesOppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SalesOppViewHolder) convertView.getTag();
        }
        Object line = items2.get(position);
        if (line instanceof SalesOpp) {
            holder.bind((SalesOpp) line, position);
        }


        // The background is reset to white on every bind, including rows whose item is not a
        // SalesOpp.
        convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        return convertView;
    }
}
