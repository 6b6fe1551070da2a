/*
 * Renders backpay rows by passing every getView call to BpLineListAdapter's static getView with
 * this adapter's context, item list and inflater, so row recycling and binding happen there.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.crm_backpay.display.CrmBpListAdapters.BpLineListAdapter;

import java.util.List;

/**
 * 回款记录adapter
 *
 */
public class BackpayAdapter extends AbstractSubscribeAdapter {

    public BackpayAdapter(Context context, List<Object> items2) {
        super(context, items2);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return BpLineListAdapter.getView(context, items2, position, convertView, parent, inflater, 4);
    }
}
