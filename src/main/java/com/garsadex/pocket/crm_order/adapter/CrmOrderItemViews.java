/*
 * Builds order list rows in code, without a layout file: three horizontal lines under a vertical
 * root, each with a stretching left text and a wrap-width right text. Both entry points reuse the
 * OrderRow found in convertView's tag, or build a new one, then bind the item at the position. The
 * row is blanked when the position is out of range or the item is not a CrmOrderLineVo with an
 * order. The mode decides whether the customer name and owner show and how the money reads;
 * noRepayment overrides the money format.
 */
package com.garsadex.pocket.crm_order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.CustomerViewUtils;
import com.garsadex.pocket.crm_order.display.CrmOrderStatusHelper;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * 订单列表的行视图, 由代码搭成 (客户名与状态一行, 编号与下单日期一行, 金额与负责人一行), 复用 convertView.
 * mode: 0 全部信息; 1 不显示负责人; 2 客户详情中的订单 (不显示客户名); 3 回款分析 (金额显示已回款/总额);
 * 4 订阅中的订单.
 */
public class CrmOrderItemViews {

    /**
     * bind treats MODE_SUBSCRIBE like MODE_FULL; only MODE_NO_OWNER, MODE_IN_CUSTOMER and
     * MODE_BACKPAY change the output.
     */
    public static final int MODE_FULL = 0;
    public static final int MODE_NO_OWNER = 1;
    public static final int MODE_IN_CUSTOMER = 2;
    public static final int MODE_BACKPAY = 3;
    public static final int MODE_SUBSCRIBE = 4;

    private CrmOrderItemViews() {
    }

    /** 订单行 (各列表共用). */
    public static class LineItem {

        public static View getView(Context context, List<?> items, int position, View convertView, ViewGroup parent,
                                   LayoutInflater inflater, int mode) {
            OrderRow row = OrderRow.of(context, convertView);
            // A null list or out-of-range position gives a null item, which bind turns into a
            // blank row instead of throwing.
            Object item = items != null && position >= 0 && position < items.size() ? items.get(position) : null;
            row.bind(item instanceof CrmOrderLineVo ? (CrmOrderLineVo) item : null, mode, false);
            return row.root;
        }
    }

    /** 订单分析中的订单行; noRepayment 时金额显示未回款额. */
    public static class OrderLineItem {

        public static View getView(Context context, List<?> items, int position, View convertView, ViewGroup parent,
                                   LayoutInflater inflater, boolean noRepayment) {
            OrderRow row = OrderRow.of(context, convertView);
            Object item = items != null && position >= 0 && position < items.size() ? items.get(position) : null;
            // The mode is fixed to MODE_FULL, so the customer name and owner always show, and
            // noRepayment picks the money format.
            row.bind(item instanceof CrmOrderLineVo ? (CrmOrderLineVo) item : null, MODE_FULL, noRepayment);
            return row.root;
        }
    }

    /** 分 (hundredths) to "1,234.56". */
    static String money(long cents) {
        // Cents are divided by 100.0 and grouped. 123456 gives "1,234.56" in an English locale;
        // because Locale.getDefault is used, the separators follow the device locale, e.g.
        // "1.234,56" in German.
        return String.format(Locale.getDefault(), "%,.2f", cents / 100.0);
    }

    private static TextView newText(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setSingleLine(true);
        // Single line with an end ellipsis keeps every line one text high, however long the value.
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    private static LinearLayout newLine(Context context, TextView left, TextView right) {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 gives the left text all the space the right text leaves, so a
        // long customer name is cut before the status is pushed off.
        line.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        line.addView(right, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return line;
    }

    private static class OrderRow {
        final LinearLayout root;
        final TextView customer;
        final TextView status;
        final TextView number;
        final TextView date;
        final TextView money;
        final TextView owner;
        final LinearLayout firstLine;

        private OrderRow(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // 15dp on the left and right, half of that on the top and bottom.
            int pad = DensityUtils.dpToPx(context, 15f);
            root.setPadding(pad, pad / 2, pad, pad / 2);
            // AbsListView.LayoutParams because the root is handed straight to a list as its row.
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            customer = newText(context, 16, 0xFF333333);
            status = newText(context, 13, 0xFF999999);
            number = newText(context, 13, 0xFF999999);
            date = newText(context, 13, 0xFF999999);
            money = newText(context, 14, 0xFFF26441);
            owner = newText(context, 13, 0xFF999999);
            firstLine = newLine(context, customer, status);
            root.addView(firstLine);
            root.addView(newLine(context, number, date));
            root.addView(newLine(context, money, owner));
            // The tag is how of() recognises a row built here when the list hands it back as
            // convertView.
            root.setTag(this);
        }

        static OrderRow of(Context context, View convertView) {
            // A convertView whose tag is not an OrderRow is not reused; a new row is built.
            if (convertView != null && convertView.getTag() instanceof OrderRow) {
                return (OrderRow) convertView.getTag();
            }
            return new OrderRow(context);
        }

        void bind(CrmOrderLineVo line, int mode, boolean noRepayment) {
            CrmOrder order = line == null ? null : line.order;
            // Every text is cleared because a recycled row would otherwise still show the previous
            // order's values.
            if (order == null) {
                customer.setText("");
                status.setText("");
                number.setText("");
                date.setText("");
                money.setText("");
                owner.setText("");
                return;
            }
            Context context = root.getContext();
            // Inside a customer's detail the customer is known, so the name is left empty.
            customer.setText(mode == MODE_IN_CUSTOMER ? "" : CustomerViewUtils.getCustomerName(line.customer));
            status.setText(CrmOrderStatusHelper.getStatusText(context, order.status));
            status.setTextColor(CrmOrderStatusHelper.getStatusColor(context, order.status));
            number.setText(order.snumber == null ? "" : order.snumber);
            // A non-positive ordered time shows no date.
            date.setText(order.orderedTime > 0 ? TimeUtils.formatDate(order.orderedTime) : "");
            // noRepayment wins over the mode. Example: price 50000, received 20000 gives "¥300.00"
            // here; MODE_BACKPAY gives "¥200.00 / 500.00"; otherwise "¥500.00".
            if (noRepayment) {
                money.setText("¥" + money(order.price - order.receivedMoney));
            } else if (mode == MODE_BACKPAY) {
                money.setText("¥" + money(order.receivedMoney) + " / " + money(order.price));
            } else {
                money.setText("¥" + money(order.price));
            }
            // The owner is hidden with GONE, not left blank, in MODE_NO_OWNER or when the row has
            // no owner.
            boolean showOwner = mode != MODE_NO_OWNER && line.owner != null;
            owner.setText(showOwner ? line.owner.name : "");
            owner.setVisibility(showOwner ? View.VISIBLE : View.GONE);
        }
    }
}
