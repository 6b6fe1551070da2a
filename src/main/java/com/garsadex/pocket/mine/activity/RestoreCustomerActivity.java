/*
 * Restores a customer once new follow-up people are picked, using the base restore screen's hint
 * and title. onFollowmenChosen sends customerSid and the chosen ids to
 * CustomerService.restoreCustomer. On success it resets the DataRefreshService markers and returns
 * customerSid as the result; on failure it shows the error for the code.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;

import java.util.List;

public class RestoreCustomerActivity extends BaseRestoreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		followmenHint = getString(com.garsadex.procuratorate.R.string.set_followmen_again);
		setTitleText(getString(com.garsadex.procuratorate.R.string.restore_the_customer_title));
	}

	@Override
	public void onFollowmenChosen(List<Long> ids) {
		showProgress(com.garsadex.procuratorate.R.string.restoring);
		CustomerService.restoreCustomer(customerSid, ids, new Callback() {
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				if (!info.error) {
					// The refresh helper is created on the first success and reused after that.
					if (refreshHelper == null) {
						refreshHelper = new DataRefreshService();
					}
					refreshHelper.resetHc();
					refreshHelper.resetHcNext();
					onRefresh();
					// Only the result and finish steps are posted to the main thread. The refresh
					// resets above run on whatever thread delivers the reply.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent data = new Intent();
							data.putExtra("extra_customer_sid_restored", customerSid);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					});
				} else {
					onRefresh();
					ErrorMessages msg = new ErrorMessages();
					msg.showErrorToast(RestoreCustomerActivity.this, info.errorCode);
				}
			}
		});
	}

}
