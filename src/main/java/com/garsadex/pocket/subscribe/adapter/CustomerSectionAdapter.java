/*
 * Renders customer rows. getView inflates a row or reuses one whose CustomerLineHolder is kept in
 * the view tag, binds CustomerLineVo items with their position, and paints the row white whatever
 * the item type.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.subscribe.controller.CustomerLineHolder;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 用于客户分段显示adapter
 *
 */
public class CustomerSectionAdapter extends AbstractSubscribeAdapter {
    /**
     * This value is passed to each CustomerLineHolder when it is created. It is fixed at 10 and
     * never changed here, so every holder gets the same value.
     */
    private int pageSize = 10;
    public CustomerSectionAdapter(Context context,
                                  List<Object> items2) {
        super(context, items2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerLineHolder customerLineHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_customer_section, parent, false);
            customerLineHolder = new CustomerLineHolder(convertView, pageSize);
            convertView.setTag(customerLineHolder);

        } else {
            customerLineHolder = (CustomerLineHolder) convertView.getTag();
        }
        Object line = items2.get(position);
        if (line instanceof CustomerLineVo) {
            customerLineHolder.bindCustomer((CustomerLineVo) line, position);
        }


        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        return convertView;
    }
}
