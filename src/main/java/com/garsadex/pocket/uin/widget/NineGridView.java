/*
 * A GridView that picks its column count from the adapter's item count and measures at full
 * content height. It sets the columns when the adapter is attached and again on each measure pass
 * when the count changes.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class NineGridView extends GridView {

	int count = 0;

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NineGridView(Context context) {
		super(context);
	}

	public NineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null) {
			count = adapter.getCount();
			setNumColumnAdjust(count);
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getAdapter() != null) {
			int newCount = getAdapter().getCount();
			// Only a change that the column rule can notice triggers setNumColumns; changes where
			// both counts are above 4 keep the existing 3 columns.
			boolean ajust = needsColumnUpdate(count, newCount);
			if (ajust) {
				count = newCount;
				setNumColumnAdjust(count);
			}
		}
		// An AT_MOST spec this large lets the grid measure tall enough to show every row, instead
		// of scrolling within a bounded height.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Returns true when the counts differ and at least one is 4 or less. For example, 6 to 9
	 * returns false and 3 to 4 returns true.
	 */
	private boolean needsColumnUpdate(int before, int now) {
		if (before == now) {
			return false;
		}
		if ((before > 4 && now <= 4) || (before <= 4 && now > 4)) {
			return true;
		}
		if (before <= 4 || now <= 4) {
			return true;
		}
		return false;
	}

	private void setNumColumnAdjust(int num) {
		// 1 maps to 1 column, 2 and 4 map to 2 columns, and every other count, including 0 and 3,
		// maps to 3 columns.
		switch (num) {
		case 1:
			setNumColumns(1);
			break;

		case 2:
			setNumColumns(2);
			break;
		case 4:
			setNumColumns(2);
			break;

		default:
			setNumColumns(3);
			break;
		}
	}

}
