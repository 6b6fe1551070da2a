/*
 * Week variant of the continue chooser: period type 0 goes to loading and navigation, and rows are
 * drawn by WeekRankRenderer from the current data list.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.utils.render.WeekRankRenderer;

public class PwContinueWeekTimeRankActivity extends PwContinueBaseTimeRankActivity {

	@Override
	protected int getPeriodType() {
		return 0;
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// The same renderer call as in the week chooser, so both week lists draw their rows alike.
		return WeekRankRenderer.getView(PwContinueWeekTimeRankActivity.this, getDataList(), position,
				convertView, parent, inflater, 0);
	}
}
