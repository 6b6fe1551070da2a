/*
 * Binds each CrmPbSaleOrderVo to a sales-order row showing the amount, the customer name, the
 * order number, the order date and the new sales. Row views are inflated once and reused through a
 * ViewHolder kept in the view tag.
 */
package com.garsadex.pocket.crm_product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.CustomerViewUtils;
import com.garsadex.pocket.crm_product.vo.CrmPbSaleOrderVo;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 产品详情的销售单列表对应的adapter
 */
public class SalesOrderAdapter extends BaseListAdapter<CrmPbSaleOrderVo> {
    public SalesOrderAdapter(Context context, List<CrmPbSaleOrderVo> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false takes the parent's layout params without
            // attaching the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_crm_product_sales, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CrmPbSaleOrderVo vo = getItem(position);
        // price is held in hundredths and is divided by 100 as a double, so 12345 is passed to the
        // formatter as 123.45, with a precision argument of 2.
        holder.moneyView.setText(MoneyFormatter.formatMoney((double)vo.price / 100, 2));
        // CustomerViewUtils receives the TextView and writes the customer name into it.
        CustomerViewUtils.setCustomerName(vo.customer,holder.customView);
        holder.idView.setText(vo.snumber);
        // The order time is formatted with the date pattern in the time zone given by
        // TimeUtils.getTimeZone.
        String date = TimeUtils.formatTime(vo.orderedTime, TimeUtils.DATE_FORMAT, TimeUtils.getTimeZone());
        holder.dateView.setText(date);
        holder.numberView.setText(NumberUtils.formatPrice(vo.newSales));


        return convertView;
    }

    class ViewHolder {
        private TextView moneyView;
        private TextView customView;
        private TextView idView;
        private TextView dateView;
        private TextView numberView;

        public ViewHolder(View convertView) {
            moneyView = (TextView) convertView.findViewById(R.id.tv_product_sales_order_money);
            customView = (TextView) convertView.findViewById(R.id.tv_product_sales_order_custom);
            idView = (TextView) convertView.findViewById(R.id.tv_product_sales_order_id);
            dateView = (TextView) convertView.findViewById(R.id.tv_product_sales_order_date);
            numberView = (TextView) convertView.findViewById(R.id.tv_product_sales_order_number);
        }
    }
}
