/*
 * Entry point for order rows in subscription and customer-detail lists, forwarding to
 * CrmOrderItemViews.LineItem so they look the same as the other order lists. bindView wraps one
 * item in a one-element list at position 0.
 */
package com.garsadex.pocket.crm_order.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.crm_order.adapter.CrmOrderItemViews;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;

import java.util.Collections;
import java.util.List;

/**
 * 订单行视图的入口 (订阅、客户详情); mode 见 CrmOrderItemViews.
 */
public class CrmOrderListAdapters {

    public static class OrderLineListAdapter {

        public static View getView(Context context, List<?> items, int position, View convertView, ViewGroup parent,
                                   LayoutInflater inflater, int mode) {
            return CrmOrderItemViews.LineItem.getView(context, items, position, convertView, parent, inflater, mode);
        }

        public static View bindView(Context context, CrmOrderLineVo item, View convertView, ViewGroup parent,
                                    LayoutInflater inflater, int mode) {
            // A null item goes through as a one-element list holding null, so the row comes back
            // blank.
            return getView(context, Collections.singletonList(item), 0, convertView, parent, inflater, mode);
        }
    }
}
