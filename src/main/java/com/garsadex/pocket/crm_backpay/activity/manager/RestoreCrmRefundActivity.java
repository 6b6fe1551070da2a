/*
 * Confirms and performs the restore of one deleted refund record, following the same steps as the
 * payment-collection restore screen. It reads the id, restores through
 * BackpayService.restoreDeleted on the button press, then returns RESULT_OK with the id or shows
 * an error.
 */
package com.garsadex.pocket.crm_backpay.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_order.activity.manager.RestoreCrmOrderActivity;
import com.garsadex.pocket.mine.activity.BaseRestoreActivity;
import com.garsadex.pocket.mine.activity.RestoreExpenseActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 还原客户 退款 界面
 * 
 */
public class RestoreCrmRefundActivity extends BaseRestoreActivity {

	private static final String TAG = RestoreExpenseActivity.class.getSimpleName();
	public static String EXTRA_REFUND_ID = "extra_refund_id";

	private long refundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title reuses the payment-collection restore text; only the hint set below is
		// refund-specific.
		setTitleText(getString(R.string.restore_the_crmbackpay_title));
		setTipButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(R.string.restoring);
				validateContacts();
			}

		});
		setTipHint(R.string.restore_the_crmrefund_desc);
	}

	@Override
	protected void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// -1 is the default for a missing extra, and any negative id closes the screen.
			refundId = intent.getLongExtra(EXTRA_REFUND_ID, -1);
			if (refundId < 0) {
				finish();
			}
		}
	}

	@Override
	public void onFollowmenChosen(List<Long> ids) {
	}

	private void validateContacts() {
		BackpayService.restoreDeleted(refundId, new ResultCallback<Long>() {
			
			@Override
			public void onSuccess(Long result, List<Long> dropContacts) {
				onRefresh();
				Intent intent = new Intent();
				intent.putExtra(RestoreCrmOrderActivity.extraCrmOrderId, refundId);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onError(int errorCode) {
				onRefresh();
				String msg = new ErrorMessages().getErrorMessage(RestoreCrmRefundActivity.this, errorCode);
				// A deleted parent order uses a second, refund-specific message.
				if (errorCode == ErrorCodes.ORDER_DELETED) {
					msg = getString(R.string.error_order_not_exists_for_deleted2);
				}
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.action_fail);
				} else {
					// Resolved messages may name the payment-collection module; each occurrence of
					// that name is replaced with the refund module name, so shared error texts fit
					// this screen.
					msg = msg.replace(getString(R.string.app_name_crm_backpay), getString(R.string.app_name_crm_refund));
				}
				showCenterToast(msg);
			}
		});
	}

}
