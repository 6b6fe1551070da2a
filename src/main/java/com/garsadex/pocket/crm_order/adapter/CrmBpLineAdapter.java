/*
 * Binds each linked payment record to a list row, using a view holder so that recycled rows skip
 * the view lookups. bpModel chooses the wording. For the amount, 0 and 1 pick backpay or refund
 * labels. The other fields treat only 1 as a refund. BpStatusStyle supplies the status text and
 * its color, and the amount reuses that color. Every branch sets either text or visibility, so a
 * recycled row never shows the previous record's data.
 */
package com.garsadex.pocket.crm_order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.crm_backpay.display.BpStatusStyle;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单详情 关联回款 adapter
 * 
 */
public class CrmBpLineAdapter extends BaseListAdapter<CrmBpLineVo> {

	public CrmBpLineAdapter(Context c, List<CrmBpLineVo> items) {
		super(c, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BackpayLineViewHolder holder;

		if (null == convertView) {

			holder = new BackpayLineViewHolder();

			// The row is inflated against the parent without being attached, so the row layout's
			// own layout params apply; the holder is then stored as the view's tag for reuse.
			convertView = this.inflater.inflate(R.layout.item_backpay_in_order_info, parent, false);

			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.sumView = (TextView) convertView.findViewById(R.id.tv_sum);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.ownerView = (TextView) convertView.findViewById(R.id.tv_owner);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.wayView = (TextView) convertView.findViewById(R.id.tv_way);
			holder.refundReasonView = (TextView) convertView.findViewById(R.id.tv_refund_reason);
			holder.divider = convertView.findViewById(R.id.v_divider);

			convertView.setTag(holder);
		} else {
			holder = (BackpayLineViewHolder) convertView.getTag();
		}

		CrmBpLineVo backpay = getItem(position);

		int statusColor = BpStatusStyle.getStatusTextColor(context, backpay.backpay.bpStatus);
		holder.statusView.setText(BpStatusStyle.getStatusText(context, backpay.backpay.bpStatus));
		holder.statusView.setTextColor(statusColor);

		// money is divided by 100 before formatting. For example, 12345 becomes 123.45, which
		// MoneyFormatter then formats with the argument 2.
		String number = MoneyFormatter.format(NumberUtils.divideDecimal(BigDecimal.valueOf(backpay.backpay.money), BigDecimal.valueOf(100))
				.doubleValue(), 2);
		String sumText;
		// Only the amount has three cases. A bpModel other than 0 or 1 gets the
		// money_symbol_with_str wording instead of a backpay or refund label.
		if (backpay.backpay.bpModel == 0) {
			sumText = context.getString(R.string.backpay_amount_s, number);
		} else if (backpay.backpay.bpModel == 1) {
			sumText = context.getString(R.string.refund_amount_s, number);
		} else {
			sumText = context.getString(R.string.money_symbol_with_str, number);
		}
		holder.sumView.setText(sumText);
		holder.sumView.setTextColor(statusColor);

		String dateStr = TimeUtils.formatTime(backpay.backpay.bpTime, TimeUtils.DATE_FORMAT);
		// Unlike the amount, the date, way and owner labels use refund wording only for bpModel 1
		// and backpay wording for every other value.
		if (backpay.backpay.bpModel == 1) {
			holder.dateView.setText(context.getString(R.string.refund_date_s, dateStr));
		} else {
			holder.dateView.setText(context.getString(R.string.backpay_date_s, dateStr));
		}

		if (backpay.backpay.payWay != null) {
			if (backpay.backpay.bpModel == 1) {
				holder.wayView.setText(context.getString(R.string.refund_way_s,
						backpay.backpay.payWay.name));
			} else {
				holder.wayView.setText(context.getString(R.string.backpay_way_s,
						backpay.backpay.payWay.name));
			}
		} else {
			// The text is cleared so that a reused row does not keep the payment way of the record
			// it showed before.
			holder.wayView.setText("");
		}

		String displayName = ContactViewUtils.getContactDisplayName(context, backpay.owner);
		if (backpay.backpay.bpModel == 1) {
			holder.ownerView.setText(context.getString(R.string.refund_person_in_charge_s, displayName));
		} else {
			holder.ownerView.setText(context.getString(R.string.backpay_owner_s, displayName));
		}

		// The reason row appears only for refunds; for other records it is hidden, not emptied.
		if (backpay.backpay.bpModel == 1) {
			holder.refundReasonView.setText(context.getString(R.string.refund_reason_s, backpay.backpay.refundReason));
			holder.refundReasonView.setVisibility(View.VISIBLE);
		} else {
			holder.refundReasonView.setVisibility(View.GONE);
		}

		// A null or empty remark hides the row instead of showing the label with nothing after it.
		if (TextUtils.isEmpty(backpay.backpay.remark)) {
			holder.remarkView.setVisibility(View.GONE);
		} else {
			holder.remarkView.setText(context.getString(R.string.backpay_remark_s, backpay.backpay.remark));
			holder.remarkView.setVisibility(View.VISIBLE);
		}

		// The last row has no divider; every other row shows one.
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

		return convertView;
	}

	protected class BackpayLineViewHolder {
		TextView statusView, sumView, dateView, ownerView, remarkView, wayView, refundReasonView;
		View divider;
	}
}
