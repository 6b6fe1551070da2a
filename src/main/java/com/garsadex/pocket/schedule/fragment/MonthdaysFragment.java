/*
 * Lets the user pick days of the month from 31 numbered items in a SelectLayout. Until the layout
 * exists, picks are kept in selectedDays and applied by initData once the items are added. Saved
 * instance state carries the selection across re-creation.
 */
package com.garsadex.pocket.schedule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;
import com.garsadex.pocket.uin.widget.SelectLayout;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择每月重复的日子
 *
 */
public class MonthdaysFragment extends BaseFragment {

	private SelectLayout selectLayout;

	private List<Integer> selectedDays = new ArrayList<Integer>();

	@Override
	public int getLayoutId() {
		return R.layout.fragment_monthdays_select;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		selectLayout = (SelectLayout) rootView.findViewById(R.id.sl_monthdays);
	}

	@Override
	protected void initData() {
		super.initData();

		for (int i = 1; i <= 31; i++) {
			selectLayout.addTextItem(i + "");
		}

		if (selectedDays != null) {
			for (Integer item : selectedDays) {
				// Replays selections made through setSelectedDays or restored in onCreate before
				// the views existed.
				selectLayout.setItemSelected(true, item);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the live layout selection when the views exist, otherwise the buffered list,
		// copied into a new ArrayList for the bundle.
		outState.putIntegerArrayList("extra_selected_indexes", new ArrayList<Integer>(selectLayout != null ? selectLayout.getSelectedIndexes() : selectedDays));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			return;
		}
		ArrayList<Integer> indexes = savedInstanceState.getIntegerArrayList("extra_selected_indexes");
		// Restores only when nothing was set earlier through setSelectedDays, so an explicit value
		// wins over saved state.
		if (selectedDays.isEmpty() && indexes != null && indexes.size() > 0) {
			selectedDays.addAll(indexes);
		}
	}

	public List<Integer> getSelectedDays() {
		// Reads the layout directly, so it needs the views to exist; before initViews,
		// selectLayout is null.
		return selectLayout.getSelectedIndexes();
	}

	public void setSelectedDays(List<Integer> days) {
		// With views, the previous selection is cleared and the new one applied. Without views,
		// the buffer is replaced for initData. A null list clears the selection either way.
		if (selectLayout != null) {
			selectLayout.clearSelection();
			if (days != null) {
				for (Integer item : days) {
					selectLayout.setItemSelected(true, item);
				}
			}
		}
		else {
			selectedDays.clear();
			if (days != null) {
				selectedDays.addAll(days);
			}
		}
	}
}
