/*
 * Reuses the deleted payment-collection list for refund records: it asks the service for record
 * type 1 and swaps the title, empty text, amount label, detail screen and restore screen. Paging,
 * loading and removing a restored row stay in the parent, which matches the same request code 101
 * used here.
 */
package com.garsadex.pocket.crm_backpay.activity.manager;

import android.content.Intent;

import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDeletedLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

/**
 * 退款删除记录Activity
 * 
 * 
 */
public class CrmRefundDeletedListActivity extends CrmBackpayDeletedListActivity {

	private static final String TAG = CrmRefundDeletedListActivity.class.getSimpleName();

	@Override
	public String getTitleText() {
		return getString(R.string.crmrefund_deleted);
	}

	@Override
	protected int getDeletedType() {
		return 1;
	}

	@Override
	protected String getEmptyHint() {
		return getString(R.string.crmrefund_empty);
	}

	@Override
	protected void fillItemViews(CrmBpDeletedLineVo line, ItemViewHolder holder) {
		if (line.backpayLine != null) {
			String moneyText = getString(R.string.refund_money) + "  ¥";
			if (line.backpayLine.backpay != null) {
				moneyText += MoneyFormatter.format(line.backpayLine.backpay.money / 100d, 2);
			}
			holder.amountView.setText(moneyText);
			String customerText = getString(R.string.customer_text_lable) + ": " + line.backpayLine.customerName;
			if (line.backpayLine.customerDeleted) {
				customerText = getString(R.string.customer_text_lable) + ": " + getString(R.string.has_be_deleted);
			}
			holder.customerView.setText(customerText);

			String deleteActionText = "";
			if (line.deleter != null) {
				deleteActionText = line.deleter.name + " " + getString(R.string.deleted_on) + " ";
			}
			deleteActionText += TimeUtils.formatTime(line.deleteTime);

			holder.deleteActionView.setText(deleteActionText);
			holder.deleteReasonView.setText(getString(R.string.reason_for_delete2) + ": " + line.deleteReason);
		} else {
			holder.amountView.setText(getString(R.string.store_order_money) + "  ¥" + 0);
			holder.customerView.setText(getString(R.string.customer_text) + ": ");
			holder.deleteActionView.setText("");
			holder.deleteReasonView.setText(getString(R.string.reason_for_delete2) + ": ");
		}
	}

	@Override
	protected void openDetail(CrmBpDeletedLineVo line) {
		try {
			// Opens the refund detail screen for the record's server id; a missing link in the
			// chain is logged rather than thrown.
			CrmBpNavigator.openRefundDetail(CrmRefundDeletedListActivity.this, line.backpayLine.backpay.serverId, true, true);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.toString());
		}
	}

	@Override
	protected void openRestore(CrmBpDeletedLineVo line) {
		try {
			Intent intent = new Intent(CrmRefundDeletedListActivity.this, RestoreCrmRefundActivity.class);
			// restoreLine must be set before starting, since the parent's onActivityResult removes
			// that line when the restore screen returns RESULT_OK.
			restoreLine = line;
			intent.putExtra(RestoreCrmRefundActivity.EXTRA_REFUND_ID, line.backpayLine.backpay.serverId);
			// Request code 101 is the one the parent's onActivityResult handles.
			startActivityForResult(intent, 101);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.toString());
		}

	}

}
