/*
 * Builds list rows for back-pay screens with static helpers that follow the view-holder pattern: a
 * row is inflated once, its child views are looked up into a holder stored as the view's tag, and
 * a reused view just reads that holder back. BpLineListAdapter renders a CrmBpLineVo line and
 * CustomerListAdapter renders a CrmBpAnalysisCustomerLineVo per-customer summary. Both take a
 * pageFlag that switches which parts of the row are shown and which text is used. Status text and
 * colors for line rows come from BpStatusStyle.
 */
package com.garsadex.pocket.crm_backpay.display;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_backpay.vo.CrmBpAnalysisCustomerLineVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 回款信息界面的相关ViewHolder及其adapter
 **/
public class CrmBpListAdapters {

    /**
     * 回款和退款单列表
     */
    public static abstract class BpLineListAdapter {

        /**
         * Plain positional lookup, so an out-of-range position throws from the List.
         */
        protected static Object getItem(List vos, int position) {
            return vos.get(position);
        }

        /**
         * 显示回款item layout
         */
        public static View getView(Context context, List vos, int position, View convertView, ViewGroup parent, LayoutInflater inflater, int pageFlag) {
            Object item = getItem(vos, position);
            // Binding is split out so a caller that already holds the item can call bindView
            // directly.
            return bindView(context, item, convertView, parent, inflater, pageFlag);
        }

        /**
         * The item is cast to CrmBpLineVo, so passing any other type throws ClassCastException.
         */
        public static View bindView(Context context, Object item, View convertView, ViewGroup parent, LayoutInflater inflater, int pageFlag) {
            BpLineViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so layout attributes on the XML root are not applied
                // when the view is created.
                convertView = inflater.inflate(R.layout.item_crm_bp_list, null);
                holder = new BpLineViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view must have been built by this method, because its tag is cast to
                // BpLineViewHolder.
                holder = (BpLineViewHolder) convertView.getTag();
            }

            CrmBpLineVo vo = (CrmBpLineVo) item;

            // A null line or backpay returns the view without rebinding, so a reused row keeps the
            // content it last showed.
            if (vo == null || vo.backpay == null) {
                return convertView;
            }

            // The colored divider uses the status background color, and it is made visible here
            // because pageFlag 3 and 4 hide it.
            holder.divider.setBackgroundColor(BpStatusStyle.getStatusBackgroundColor(context, vo.backpay.bpStatus));
            holder.divider.setVisibility(View.VISIBLE);

            holder.bpNumText.getPaint().setFakeBoldText(true);
            try {
                // bpModel 1 chooses the refund label and any other value the back-pay label; the
                // amount goes through NumberUtils.divide2 with 100.0 and then formatDecimal.
                if (vo.backpay.bpModel == 1) {
                    holder.bpNumText.setText(context.getString(R.string.refund_money) + " " + context.getString(R.string.rmb_symbol) + NumberUtils.formatDecimal(NumberUtils.divide2(vo.backpay.money, 100.0)));
                } else {
                    holder.bpNumText.setText(context.getString(R.string.bp_money) + " " + context.getString(R.string.rmb_symbol) + NumberUtils.formatDecimal(NumberUtils.divide2(vo.backpay.money, 100.0)));
                }
            } catch (WrappedException e) {
            }
            // The status label takes its text and its color from the same status code.
            holder.bpStateText.setText(BpStatusStyle.getStatusText(context, vo.backpay.bpStatus));
            holder.bpStateText.setTextColor(BpStatusStyle.getStatusTextColor(context, vo.backpay.bpStatus));
            // pageFlag 2 hides the customer row; every other flag shows it with either the name or
            // the deleted text.
            if (pageFlag == 2) {
                holder.bpCustomerLayout.setVisibility(View.GONE);
            } else {
                holder.bpCustomerLayout.setVisibility(View.VISIBLE);

                if (vo.customerDeleted) {
                    holder.bpCustomerText.setText(context.getString(R.string.has_be_deleted));
                } else {
                    holder.bpCustomerText.setText(vo.customerName);
                }
            }

            // The date caption switches on bpModel the same way as the amount label.
            if (vo.backpay.bpModel == 1) {
                holder.bpDateNameText.setText(R.string.crm_refund_list_item_date);
            } else {
                holder.bpDateNameText.setText(R.string.crm_backpay_list_item_date);
            }
            holder.bpDateText.setText(TimeUtils.formatDate(vo.backpay.bpTime));

            if(vo.bpTypeVo != null){
                // bpTypeLayout is made visible again here, since a reused row may have hidden it.
                holder.bpTypeLayout.setVisibility(View.VISIBLE);
                holder.bpTypeText.setText(vo.bpTypeVo.name);
            }else{
                holder.bpTypeLayout.setVisibility(View.GONE);
            }

            // The owner caption also switches on bpModel.
            if (vo.backpay.bpModel == 1) {
                holder.bpMasterNameText.setText(R.string.crm_refund_list_item_master);
            } else {
                holder.bpMasterNameText.setText(R.string.crm_backpay_list_item_master);
            }

            // The owner is shown only for pageFlag 1 to 4 and hidden for any other flag; pageFlag
            // 3 hides it again below.
            if (pageFlag == 1
                    || pageFlag == 2
                    || pageFlag == 3
                    || pageFlag == 4) {
                ContactViewUtils.setContactText(context, vo.owner, holder.bpMasterText);
                holder.bpMasterLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bpMasterLayout.setVisibility(View.GONE);
            }

            //隐藏状态、负责人和顶部分隔线，白色背景
            if (pageFlag == 3) {
                holder.bpStateText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.bpMasterLayout.setVisibility(View.GONE);

                holder.rootView.setBackgroundColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                holder.topDivider.setVisibility(View.GONE);

                try {
                    // Indents the bottom divider 15dp from the left. The cast needs the divider's
                    // parent to supply MarginLayoutParams, and any failure is logged, not thrown,
                    // so the row still renders.
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) holder.bottomDivider.getLayoutParams();
                    params.setMargins(DensityUtils.dpToPx(context, 15.0F), 0, 0, 0);
                    holder.bottomDivider.setLayoutParams(params);
                } catch (Exception | Error ex) {
                    AppLogger.error("getView", Log.getStackTraceString(ex));
                }
            }
            //隐藏状态和顶部分隔线，白色背景
            if (pageFlag == 4) {
                // Same as pageFlag 3 except that the owner row keeps the visibility set above.
                holder.bpStateText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.rootView.setBackgroundColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                holder.topDivider.setVisibility(View.GONE);

                try {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) holder.bottomDivider.getLayoutParams();
                    params.setMargins(DensityUtils.dpToPx(context, 15.0F), 0, 0, 0);
                    holder.bottomDivider.setLayoutParams(params);
                } catch (Exception | Error ex) {
                    AppLogger.error("getView", Log.getStackTraceString(ex));
                }
            }

            return convertView;
        }

        /**
         * Holds the row's child views after one lookup each, so rebinding a recycled row needs no
         * further findViewById calls.
         */
        public static class BpLineViewHolder {
            public View rootView;
            public View topDivider; // 上头
            public View bottomDivider;
            public View divider;
            public TextView bpNumText;
            public TextView bpStateText;
            public LinearLayout bpNumStateLayout;
            public TextView bpCustomerText;
            public LinearLayout bpCustomerLayout;
            public TextView bpDateNameText;
            public TextView bpDateText;
            public LinearLayout bpDateLayout;
            public TextView bpTypeText;
            public LinearLayout bpTypeLayout;
            public TextView bpMasterNameText;
            public TextView bpMasterText;
            public LinearLayout bpMasterLayout;

            /**
             * Every id must exist in item_crm_bp_list, since bindView uses these fields without
             * null checks.
             */
            public BpLineViewHolder(View convertView) {
                this.rootView = convertView;
                this.topDivider = convertView.findViewById(R.id.div_top);
                this.bottomDivider = convertView.findViewById(R.id.div_bottom);
                this.divider = convertView.findViewById(R.id.v_divider);
                this.bpNumText = (TextView) convertView.findViewById(R.id.txt_bp_num);
                this.bpStateText = (TextView) convertView.findViewById(R.id.txt_bp_state);
                this.bpNumStateLayout = (LinearLayout) convertView.findViewById(R.id.ll_bp_num_state);
                this.bpCustomerText = (TextView) convertView.findViewById(R.id.txt_bp_customer);
                this.bpCustomerLayout = (LinearLayout) convertView.findViewById(R.id.ll_bp_customer);
                this.bpDateNameText = (TextView) convertView.findViewById(R.id.txt_bp_date_name);
                this.bpDateText = (TextView) convertView.findViewById(R.id.txt_bp_date);
                this.bpDateLayout = (LinearLayout) convertView.findViewById(R.id.ll_bp_date);
                this.bpTypeText = (TextView) convertView.findViewById(R.id.txt_bp_type);
                this.bpTypeLayout = (LinearLayout) convertView.findViewById(R.id.ll_bp_type);
                this.bpMasterNameText = (TextView) convertView.findViewById(R.id.txt_bp_master_name);
                this.bpMasterText = (TextView) convertView.findViewById(R.id.txt_bp_master);
                this.bpMasterLayout = (LinearLayout) convertView.findViewById(R.id.ll_bp_master);
            }
        }
    }

    /**
     * 客户列表适配器
     */
    public static abstract class CustomerListAdapter {

        /**
         * Same positional lookup as in BpLineListAdapter.
         */
        protected static Object getItem(List vos, int position) {
            return vos.get(position);
        }

        /**
         * 显示客户item  layout
         */
        public static View getView(Context context, List vos, int position, View convertView, ViewGroup parent, LayoutInflater inflater, int pageFlag) {
            CustomerViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, the same way as the line rows.
                convertView = inflater.inflate(R.layout.item_crm_bp_customer_list, null);
                holder = new CustomerViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CustomerViewHolder) convertView.getTag();
            }

            // The item is cast to CrmBpAnalysisCustomerLineVo, so a list holding other types
            // throws here.
            CrmBpAnalysisCustomerLineVo vo = (CrmBpAnalysisCustomerLineVo) getItem(vos, position);

            // A null summary returns the view unchanged, so a reused row keeps its old text.
            if (vo == null) {
                return convertView;
            }
            // A missing customer or a missing name shows the not-existed text in gray.
            if (vo.customer == null || vo.customer.name == null) {
                holder.customerNameText.setText(context.getString(R.string.customer_not_existed));
                holder.customerNameText.setTextColor(Color.parseColor("#666666"));
                holder.llRoot.setVisibility(View.VISIBLE);
            } else {
                // A deleted customer shows its name followed by the deleted label in parentheses,
                // in gray; otherwise the name is shown in black.
                if (vo.customer.isDelete == IsDelete.YES) {
                    holder.customerNameText.setText(vo.customer.name+"("+context.getString(R.string.deleted)+")");
                    holder.customerNameText.setTextColor(Color.parseColor("#666666"));
                } else {
                    holder.customerNameText.setText(vo.customer.name);
                    holder.customerNameText.setTextColor(Color.parseColor("#000000"));
                }

                // Both branches set llRoot visible, so this method never leaves a row hidden.
                holder.llRoot.setVisibility(View.VISIBLE);
            }
            // pageFlag 2 uses the back-pay summary string and pageFlag 3 the refund one, each
            // filled with the count and with money passed through divide2 with 100.0 and then
            // formatThousands; any other flag leaves despText unchanged.
            if (pageFlag == 2) {
                try {
                    holder.despText.setText(context.getString(R.string.crm_order_list_item_bp, vo.count + "", (NumberUtils.formatThousands(NumberUtils.divide2(vo.money, 100.0)) + "")));
                } catch (WrappedException e) {
                }
            } else if (pageFlag == 3) {
                try {
                    holder.despText.setText(context.getString(R.string.crm_order_list_item_refund, vo.count + "", (NumberUtils.formatThousands(NumberUtils.divide2(vo.money, 100.0)) + "")));
                } catch (WrappedException e) {
                }
            }
            return convertView;
        }

        /**
         * holder
         */
        public static class CustomerViewHolder {
            public View rootView;
            public LinearLayout llRoot;
            public TextView customerNameText;
            public TextView despText;
            public LinearLayout customerLayout;

            /**
             * Every id must exist in item_crm_bp_customer_list, since getView uses these fields
             * without null checks.
             */
            public CustomerViewHolder(View convertView) {
                this.rootView = convertView;
                this.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                this.customerNameText = (TextView) convertView.findViewById(R.id.tv_customer_name);
                this.despText = (TextView) convertView.findViewById(R.id.tv_backpay_des);
                this.customerLayout = (LinearLayout) convertView.findViewById(R.id.ll_customer);
            }
        }
    }

}
