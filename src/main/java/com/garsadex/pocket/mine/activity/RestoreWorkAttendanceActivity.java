/*
 * Restores a work-attendance record using the server id taken from the intent. The tip button
 * shows progress and calls AttendanceDataLoader.restoreWorkAttendance. The reply is handled on the
 * main thread: success returns the id with RESULT_OK, and anything else shows a centred error
 * text.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;

import java.util.List;

public class RestoreWorkAttendanceActivity extends BaseRestoreActivity {

	private static final String TAG = RestoreWorkAttendanceActivity.class.getSimpleName();

	public static String EXTRA_SERVER_ID = "extra_server_id";

	private long serverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTipButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(com.garsadex.procuratorate.R.string.restoring);
				validateContacts();
			}
		});
		setTitleText(getString(com.garsadex.procuratorate.R.string.restore_the_workattendance_title));
		setTipHint(com.garsadex.procuratorate.R.string.restore_the_workattendance_desc);
	}

	@Override
	protected void readExtras() {
		Intent intent = getIntent();

		if(intent!=null){
			// With no extra, the default -1 fails the check, so the screen closes before any
			// request is made.
			serverId = intent.getLongExtra(EXTRA_SERVER_ID,-1l);
			if(serverId<0){
				finish();
				return;
			}
		}

	}

	@Override
	public void onFollowmenChosen(List<Long> ids) {
	}

	private void validateContacts() {

		AttendanceDataLoader.restoreWorkAttendance(serverId, new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {

				// Replies that arrive after the screen is finishing or destroyed are ignored.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefresh();
						// Success needs both a clear error flag and a zero code. A reply with no
						// error flag but a nonzero code still goes to the error branch.
						if (!info.error && info.errorCode == 0) {
							Intent data = new Intent();
							data.putExtra(EXTRA_SERVER_ID, serverId);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else {

							String s = new ErrorMessages().resolveErrorString(RestoreWorkAttendanceActivity.this, info.errorCode);

							// This code gets its own text in place of the resolved one.
							if (info.errorCode == ErrorCodes.WORKATTENDANCE_DEPT_SELECTED) {
								s = getString(com.garsadex.procuratorate.R.string.err_workattendance_dept_selected2);
							}
							// No toast is shown when no text resolves for the code.
							if(!TextUtils.isEmpty(s)){
								showCenterToast(s);
							}
						}
					}

				});
			}
		});
	}

}
