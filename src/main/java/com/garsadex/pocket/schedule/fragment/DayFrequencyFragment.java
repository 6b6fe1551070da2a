/*
 * Offers a single-choice list of day intervals under a title header and converts between the
 * selected list position and a repeat frequency.
 */
package com.garsadex.pocket.schedule.fragment;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.schedule.vo.DayFrequancyVo;
import com.garsadex.pocket.uin.common.fragment.SingleSelectFragment;
import com.garsadex.pocket.uin.widget.OrangeClassifyTitle;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 
 * 选择每天重复的项目
 *
 */
public class DayFrequencyFragment extends SingleSelectFragment {

	private List<DayFrequancyVo> frequencies;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options are built in onCreate so they already exist when initViews passes them to
		// setItems.
		frequencies = DayFrequancyVo.createIntervalOptions(getContext(), 1, 5);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);

		OrangeClassifyTitle title = new OrangeClassifyTitle(getContext());
		title.showTopDivider(false);
		title.setText(R.string.select_repeat_freq);
		addHeaderView(title);

		setItems(frequencies);
	}

	// 默认选中
	@Override
	protected int getDefaultIndex() {
		// Position 1 starts selected, which getFrequency reports as frequency 2.
		return 1;
	}

	public int getFrequency() {
		// Position and frequency differ by one: position 0 means 1, position 2 means 3.
		// setFrequency applies the inverse, so frequency 1 selects position 0.
		return getSelectedIndex() + 1;
	}

	public void setFrequency(int frequency) {
		setSelectedIndex(frequency - 1);
	}

}
