/*
 * Restores a deleted expense identified by the process instance id taken from the intent. The base
 * screen's tip button starts the restore through ExpenseService.recoverDelExpenseNet. On success
 * the same id is returned with RESULT_OK, and follow-up selection plays no part.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.service.ExpenseService;

import java.util.List;

public class RestoreExpenseActivity extends BaseRestoreActivity {

	private static final String TAG = RestoreExpenseActivity.class.getSimpleName();

	public static String EXTRA_PROCESS_INST_ID = "extra_process_inst_id";

	private long processInstId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(com.garsadex.procuratorate.R.string.restore_the_expenses_title));
		setTipButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(com.garsadex.procuratorate.R.string.restoring);
				validateContacts();
			}
		});
		setTipHint(com.garsadex.procuratorate.R.string.restore_the_expenses_desc);
	}

	@Override
	protected void readExtras() {
		Intent intent = getIntent();

		if(intent!=null){
			// -1 is the default when the extra is absent, so a missing or negative id closes the
			// screen before any restore can be sent.
			processInstId = intent.getLongExtra(EXTRA_PROCESS_INST_ID,-1l);
			if(processInstId<0){
				finish();
				return;
			}
		}

	}

	@Override
	public void onFollowmenChosen(List<Long> ids) {
	}

	private void validateContacts() {

		ExpenseService.recoverDelExpenseNet(processInstId, new ResultCallback<Long>() {

			@Override
			public void onSuccess(Long result, List<Long> otherAttrs) {
				Intent data = new Intent();
				// The id is returned under the same key it was read from.
				data.putExtra(EXTRA_PROCESS_INST_ID, processInstId);
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			@Override
			public void onError(int errorCode) {

				// Every error code maps to the same generic failure text; the progress shown
				// earlier is cleared first.
				onRefresh();
				String s = getString(com.garsadex.procuratorate.R.string.action_fail);
				showCenterToast(s);
			}
		});
	}

}
