/*
 * Forwards to CrmOrderItemViews.LineItem, so these rows use the same code-built layout and mode
 * handling as the other order lists.
 */
package com.garsadex.pocket.crm_order.helper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.crm_order.adapter.CrmOrderItemViews;

import java.util.List;

/**
 * 订单列表的行视图 (mode 0 全部信息, 1 不显示负责人); 行由 CrmOrderItemViews 搭成.
 */
public class CrmOrderItemViewBuilder {

    private CrmOrderItemViewBuilder() {
    }

    public static View getView(Context context, List<?> items, int position, View convertView, ViewGroup parent,
                               LayoutInflater inflater, int mode) {
        return CrmOrderItemViews.LineItem.getView(context, items, position, convertView, parent, inflater, mode);
    }
}
