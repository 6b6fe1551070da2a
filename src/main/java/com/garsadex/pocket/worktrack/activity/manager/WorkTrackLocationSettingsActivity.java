/*
 * Two-row screen that switches location reporting on (state 1) or off (state 0). The state comes
 * from the intent, and the rows are looked up in onResume2. onLoadFinished2 highlights the current
 * choice, and clicks move it. The finish button sends setReportState only when the choice differs
 * from the opening state, and it closes the page on success.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.procuratorate.R;

public class WorkTrackLocationSettingsActivity extends BaseActivity {
	private TextImageNormalForm openReportForm;
	private TextImageNormalForm closeReportForm;
	/**
	 * 1 means the open row is chosen and 0 the close row, as set by selectOpenReport and
	 * selectCloseReport.
	 */
	private int selectedState = 1;

	/**
	 * Compared on finish to skip an unchanged request.
	 */
	private int initialState = 1;

	/************** life **************/
	@Override
	public String getTitleText() {
		return getString(R.string.work_track_location_settings);
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish };
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// A missing extra gives 0, which selects the close row.
		selectedState = intent.getIntExtra("action_wt_location_state", 0);
		initialState = selectedState;
		return super.parseIntentExtras(intent);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_work_track_location_settings;
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// Any value other than 1 highlights the close row. The forms come from onResume2, so this
		// needs that lookup to have run first.
		if (selectedState == 1) {
			openReportForm.setEditable(true);
			closeReportForm.setEditable(false);
		} else {
			openReportForm.setEditable(false);
			closeReportForm.setEditable(true);
		}
	}

	@Override
	protected void onRightButtonClick() {
		// The progress message is shown before the comparison, even when the page just finishes.
		showProgressMessage(getString(R.string.commiting));
		if (selectedState == initialState) {
			finish();
		} else {
			WorkTrackApi.setReportState(selectedState, new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The result is ignored if the page is already gone; an error keeps
							// the page open with a toast.
							if (isActivityDestroyed() || isFinishing())
								return;
							onLoadStart();
							if (info.error) {
								showCenterToast(getLocalizedString(info.errorCode));
							} else {
								finish();
							}
						}
					});

				}
			});
		}
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// The views are looked up and listeners set on every resume, so the fields stay null until
		// the first resume.
		openReportForm = (TextImageNormalForm) findViewById(R.id.tfv_work_track_open_location_report);
		closeReportForm = (TextImageNormalForm) findViewById(R.id.tfv_work_track_close_location_report);
		openReportForm.setOnClickListener(this);
		closeReportForm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tfv_work_track_open_location_report:
			// Only selects the open option and sets state 1; the page
			// stays open.
			selectOpenReport();
			break;
		case R.id.tfv_work_track_close_location_report:
			// Selects the close row and sets state 0 without leaving the page.
			selectCloseReport();
			break;
		default:
			break;
		}
	}

	/**************** private ****************/

	private void selectOpenReport() {
		openReportForm.setEditable(true);
		closeReportForm.setEditable(false);
		selectedState = 1;
	}

	/**
	 * Mirror of selectOpenReport: the close row is marked and the state becomes 0.
	 */
	private void selectCloseReport() {
		openReportForm.setEditable(false);
		closeReportForm.setEditable(true);
		selectedState = 0;
	}
}
