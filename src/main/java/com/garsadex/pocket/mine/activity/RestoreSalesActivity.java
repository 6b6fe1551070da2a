/*
 * Restores a sales opportunity once new follow-up people are chosen, calling
 * SalesStageService.restoreSalesOpp with customerSid and the chosen ids. On success it resets the
 * DataRefreshService markers and then returns customerSid with RESULT_OK; on failure it shows the
 * error text for the code.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.salesopp.reply.SalesStageService;

import java.util.List;

public class RestoreSalesActivity extends BaseRestoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		followmenHint = getString(com.garsadex.procuratorate.R.string.set_sales_followmen_again);
		setTitleText(getString(com.garsadex.procuratorate.R.string.restore_the_salesopp_title));
	}

	@Override
	public void onFollowmenChosen(List<Long> ids) {
		showProgress(com.garsadex.procuratorate.R.string.restoring);
		SalesStageService.restoreSalesOpp(customerSid, ids, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				if (!info.error) {
					// The helper is created on the first success and kept for later calls.
					if (refreshHelper == null) {
						refreshHelper = new DataRefreshService();
					}
					refreshHelper.resetHc();
					refreshHelper.resetHcNext();
					onRefresh();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent data = new Intent();
							// The result uses the same extra key as the customer restore screen
							// and carries customerSid.
							data.putExtra("extra_customer_sid_restored", customerSid);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					});
				} else {
					onRefresh();
					ErrorMessages msg = new ErrorMessages();
					msg.showErrorToast(RestoreSalesActivity.this, info.errorCode);
				}
			}
		});
	}

}
