/*
 * Month variant of the continue chooser: period type 1 goes to loading and navigation, and rows
 * are drawn by MonthRankRenderer from the current data list.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.utils.render.MonthRankRenderer;

public class PwContinueMonthTimeRankActivity extends PwContinueBaseTimeRankActivity {

	@Override
	protected int getPeriodType() {
		return 1;
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// The trailing 0 is passed to the renderer here just as the week subclass passes it.
		return MonthRankRenderer.getView(PwContinueMonthTimeRankActivity.this, getDataList(), position,
				convertView, parent, inflater, 0);
	}
}
