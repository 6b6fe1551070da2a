/*
 * Top-level work-track settings page. It asks the base to load settings, loads them again on every
 * resume, and opens the child pages for location need, frequency and visibility through
 * WorkTrackNavigator.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.widget.ImageButton;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.procuratorate.R;

/**
 * 描述：工作轨迹
 */
public class WorkTrackManagerActivity extends WorkTrackManagerSettingsBaseActivity {
	@Override
	public String getTitleText() {
		return getString(R.string.work_track_manager);
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER };
	}

	@Override
	protected boolean shouldLoadSettings() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads again each time the page returns to the foreground, including after a child page
		// closes, so the rows show current values.
		loadSettings();
	}

	@Override
	protected void onNeedLocationClick() {
		WorkTrackNavigator.openNeedLocation(this);
	}

	@Override
	protected void onFrequencyClick() {
		// Passes the frequency held by the base, so the picker opens with it selected.
		WorkTrackNavigator.openFrequency(this, frequency);
	}

	@Override
	protected void onAllowWhoSeeClick() {
		WorkTrackNavigator.openAllowWhoSee(this);
	}
}
