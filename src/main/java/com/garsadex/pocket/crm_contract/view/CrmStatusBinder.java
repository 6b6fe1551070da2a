/*
 * Builds contract list rows in code and draws the order status marker. ContractRow creates a
 * vertical LinearLayout holding a title and a detail line and stores itself as the root's tag.
 * ContractRow.of reuses that holder when convertView carries the tag, so the adapter factories
 * only rebind. ContractListAdapterFactory and CrmContractItemViewFactory both go through
 * ContractRow, while CrmContractSimpleItemViewFactory reuses a plain TextView for customer names.
 * bindStatus takes a status index, uses it for a color in STATUS_COLORS and for a name in the
 * crm_order_state_list array.
 */
package com.garsadex.pocket.crm_contract.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 合同列表的行视图与订单状态标记. 行视图由代码搭成 (标题一行, 编号与起止日期一行), 复用 convertView.
 */
public class CrmStatusBinder {

    /** 订单状态 (crm_order_state_list 的下标): 已确认、待确认、已驳回、已作废. */
    private static final int[] STATUS_COLORS = {
            0, Color.parseColor("#4CAF50"), Color.parseColor("#FF9800"),
            Color.parseColor("#F44336"), Color.parseColor("#9E9E9E")};

    /**
     * Only static helpers and nested factories, so no instances are made.
     */
    private CrmStatusBinder() {
    }

    /** 订单状态标记: 有颜色的小圆点, 说明文字为状态名; 未知状态时隐藏. */
    public static void bindStatus(ImageView view, int status) {
        if (view == null) {
            return;
        }
        // Index 0 of STATUS_COLORS is an unused slot, so 0, negatives and indexes past the table
        // hide the marker; status 2, for example, draws STATUS_COLORS[2] and is described as
        // names[2].
        if (status <= 0 || status >= STATUS_COLORS.length) {
            view.setVisibility(View.GONE);
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(STATUS_COLORS[status]);
        // The size is converted from dp so the dot stays 10dp across screen densities.
        int size = DensityUtils.dpToPx(view.getContext(), 10f);
        dot.setSize(size, size);
        view.setImageDrawable(dot);
        String[] names = view.getResources().getStringArray(R.array.crm_order_state_list);
        // The string array may be shorter than the color table; then the dot is drawn without a
        // description.
        view.setContentDescription(status < names.length ? names[status] : null);
        // Set explicitly because a reused view may have been hidden by an earlier unknown status.
        view.setVisibility(View.VISIBLE);
    }

    /** 合同列表行 (mode 0 全部信息, 1 不显示起止日期). */
    public static class ContractListAdapterFactory {

        public static View getView(Context context, List<?> items, int position, View convertView, ViewGroup parent,
                                   LayoutInflater inflater, int mode) {
            ContractRow row = ContractRow.of(context, convertView);
            // An out-of-range position gives a null item, which bind turns into empty texts.
            Object item = position >= 0 && position < items.size() ? items.get(position) : null;
            // Only mode 1 hides the start and end dates; any other mode shows them. Items that are
            // not CrmContractLineVo bind as an empty row.
            row.bind(item instanceof CrmContractLineVo ? (CrmContractLineVo) item : null, mode != 1);
            return row.root;
        }
    }

    /** 订单中的合同列表行. */
    public static class CrmContractItemViewFactory {

        public static View createView(Context context, List<?> items, int position, View convertView, ViewGroup parent,
                                      LayoutInflater inflater, int mode) {
            // Orders show contracts with the same row as the contract list.
            return ContractListAdapterFactory.getView(context, items, position, convertView, parent, inflater, mode);
        }
    }

    /** 只显示名字的简单行 (选择订单客户). */
    public static class CrmContractSimpleItemViewFactory {

        public static View createView(List<?> items, int position, View convertView, ViewGroup parent,
                                      LayoutInflater inflater) {
            // The parent's context is preferred; without a parent the inflater's context is used.
            Context context = parent != null ? parent.getContext() : inflater.getContext();
            // convertView is reused only when it is a TextView, so a ContractRow root passed in
            // here is replaced by a new 16sp text.
            TextView text = convertView instanceof TextView ? (TextView) convertView : newText(context, 16, 0xFF333333);
            int pad = DensityUtils.dpToPx(context, 15f);
            // Padding is applied on every bind, including reused views.
            text.setPadding(pad, pad, pad, pad);
            Object item = position >= 0 && position < items.size() ? items.get(position) : null;
            // Items that are not ItemCustomerValue show an empty line.
            text.setText(item instanceof ItemCustomerValue ? ((ItemCustomerValue) item).name : "");
            return text;
        }
    }

    /**
     * Each text is single-line and cut with an ellipsis at the end. The AbsListView params suit a
     * list item root; ContractRow replaces them for its children.
     */
    private static TextView newText(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /** 合同行: 标题, 其下为编号与起止日期. */
    private static class ContractRow {
        final LinearLayout root;
        final TextView title;
        final TextView detail;

        private ContractRow(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = DensityUtils.dpToPx(context, 15f);
            root.setPadding(pad, pad / 2, pad, pad / 2);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            title = newText(context, 16, 0xFF333333);
            // The children sit inside a LinearLayout, so they need LinearLayout params instead of
            // the AbsListView ones newText set.
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            detail = newText(context, 13, 0xFF999999);
            detail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(title);
            root.addView(detail);
            // The tag lets ContractRow.of recognise this root when the list hands it back as
            // convertView.
            root.setTag(this);
        }

        static ContractRow of(Context context, View convertView) {
            // A recycled view from another factory has no ContractRow tag, so a new row is built
            // for it.
            if (convertView != null && convertView.getTag() instanceof ContractRow) {
                return (ContractRow) convertView.getTag();
            }
            return new ContractRow(context);
        }

        void bind(CrmContractLineVo line, boolean withPeriod) {
            if (line == null || line.contract == null) {
                title.setText("");
                detail.setText("");
                // Both texts are cleared so a reused row does not keep the previous contract's
                // text.
                return;
            }
            title.setText(line.contract.title);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(line.contract.serialNumber)) {
                sb.append(line.contract.serialNumber);
            }
            // A time of 0 or less counts as unset. With a start date and no end date the line
            // reads "start ~ ", and when both are unset the dates are omitted.
            if (withPeriod && (line.contract.startTime > 0 || line.contract.endTime > 0)) {
                if (sb.length() > 0) {
                    sb.append("  ");
                }
                sb.append(line.contract.startTime > 0 ? TimeUtils.formatDate(line.contract.startTime) : "")
                        .append(" ~ ")
                        .append(line.contract.endTime > 0 ? TimeUtils.formatDate(line.contract.endTime) : "");
            }
            detail.setText(sb.toString());
            // An empty detail line is hidden, and it is made visible again whenever there is text,
            // because rows are reused.
            detail.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
