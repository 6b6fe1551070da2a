/*
 * Shows several side-by-side WheelView pickers, one per data list, inside a horizontal container.
 * setDatas rebuilds the wheels and their ItemWheelAdapters, sizing them by the weights set earlier
 * and the default text size. Selections are read and written as one index per wheel, in container
 * order.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class MultipleWheelSelectView extends DiyWidget {

	private LinearLayout wheelContainer;
	
	private List<List<StringValue>> datas;
	private List<ItemWheelAdapter> adapters = new ArrayList<ItemWheelAdapter>();
	/**
	 * Weights are only read in setDatas, so setWeights must be called before it to take effect.
	 */
	private int[] weights;
	private int textSize;
	
	public MultipleWheelSelectView(Context context) {
		super(context);
	}

	public MultipleWheelSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultipleWheelSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public MultipleWheelSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setWeights(int[] multipleWeights) {
		weights = multipleWeights;
	}
	
	/**
	 * Indexes beyond the wheel count are ignored, and wheels beyond the array keep their current
	 * item. A null array changes nothing. The false argument is passed to WheelView.setCurrentItem
	 * with each index.
	 */
	public void setSelectedIndexes(int[] indexes) {
		if (indexes != null) {
			for (int i = 0; i < wheelContainer.getChildCount(); i++) {
				if (i < indexes.length) {
					WheelView wheelView = (WheelView) wheelContainer.getChildAt(i);
					wheelView.setCurrentItem(indexes[i], false);
				}
			}
		}
	}
	
	public int[] getSelectedIndexes() {
		int childCount = wheelContainer.getChildCount();
		// The array length equals the wheel count, so it is empty before setDatas or after empty
		// data.
		int[] selectedIndexes = new int[childCount];
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				WheelView wheelView = (WheelView) wheelContainer.getChildAt(i);
				selectedIndexes[i] = wheelView.getCurrentItem();
			}
		}
		return selectedIndexes;
	}
	
	/**
	 * multipleDatas must not be null. Any previous wheels and adapters are discarded first, so
	 * calling it again replaces the set rather than adding to it.
	 */
	public void setDatas(List<List<StringValue>> multipleDatas) {
		datas = multipleDatas;
		wheelContainer.removeAllViews();
		adapters.clear();
		for (int i = 0; i < multipleDatas.size(); i++ ) {
			List<StringValue> data = multipleDatas.get(i);
			WheelView wheel_view = new WheelView(context);
			// Width 0 with a weight lets wheels split the width by weight, and -1 makes each wheel
			// fill the container's height. With weights {2, 1} and three lists, the shares are
			// 2:1:1, or half, a quarter and a quarter.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
			if (weights != null && i < weights.length) {
				params.weight = weights[i];
			} else {
				params.weight = 1f;
			}
			wheelContainer.addView(wheel_view, params);
			ItemWheelAdapter adapter = new ItemWheelAdapter(context, data);
			adapter.setTextSize(textSize);
			adapters.add(adapter);
			wheel_view.setViewAdapter(adapter);
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.widget_multiple_wheel_select;
	}

	@Override
	protected void initLayout(View layoutView) {
		super.initLayout(layoutView);
		wheelContainer = (LinearLayout) layoutView.findViewById(R.id.ll_wheel_house);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// The item text size is read once, in pixels, as a default. Every adapter created by
		// setDatas uses it.
		textSize = getResources().getDimensionPixelSize(R.dimen.time_picker_time_item_text_size);
	}

}
