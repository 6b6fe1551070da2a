/*
 * Confirms and performs the restore of one deleted payment-collection record. readExtras takes the
 * record id from the starting intent and closes the screen when it is absent. Pressing the tip
 * button shows progress and calls BackpayService.restoreDeleted. Success returns RESULT_OK with
 * the id, which the deleted list uses to drop the row; failure shows a message and leaves the
 * screen open.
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
 * 还原客户 回款单 界面
 * 
 */
public class RestoreCrmBackpayActivity extends BaseRestoreActivity {

	private static final String TAG = RestoreExpenseActivity.class.getSimpleName();
	public static String EXTRA_BACKPAY_ID = "extra_crmbackpay_id";

	private long backpayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.restore_the_crmbackpay_title));
		setTipButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(R.string.restoring);
				validateContacts();
			}

		});
		setTipHint(R.string.restore_the_crmbackpay_desc);
	}

	@Override
	protected void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// -1 is the default when the extra is absent, so a missing or negative id closes the
			// screen.
			backpayId = intent.getLongExtra(EXTRA_BACKPAY_ID, -1);
			if (backpayId < 0) {
				finish();
			}
		}
	}

	@Override
	public void onFollowmenChosen(List<Long> ids) {
	}

	private void validateContacts() {
		BackpayService.restoreDeleted(backpayId, new ResultCallback<Long>() {
			
			@Override
			public void onSuccess(Long result, List<Long> dropContacts) {
				onRefresh();
				Intent intent = new Intent();
				// The id goes back under the key that RestoreCrmOrderActivity defines.
				intent.putExtra(RestoreCrmOrderActivity.extraCrmOrderId, backpayId);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onError(int errorCode) {
				onRefresh();
				String msg = new ErrorMessages().getErrorMessage(RestoreCrmBackpayActivity.this, errorCode);
				// A deleted parent order gets its own message instead of the generic one.
				if (errorCode == ErrorCodes.ORDER_DELETED) {
					msg = getString(R.string.error_order_not_exists_for_deleted);
				}
				// If no message resolves, a generic failure text is shown.
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.action_fail);
				}
				showCenterToast(msg);
			}
		});
	}

}
