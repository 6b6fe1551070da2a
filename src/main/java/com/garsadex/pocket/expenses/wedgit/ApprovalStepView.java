package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The avatars of one approval step, in a grid that never scrolls itself: it is measured to its
 * full height so it can sit inside a list row or a scrolling page.
 */
public class ApprovalStepView extends GridView {

	private static final int COLUMNS = 5;

	public ApprovalStepView(Context context) {
		super(context);
		init();
	}

	public ApprovalStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ApprovalStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setNumColumns(COLUMNS);
		setStretchMode(STRETCH_COLUMN_WIDTH);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
