/*
 * Gives every grid cell the same 4dp inset on all four sides, converted to pixels once, from the
 * display density, when the decoration is made.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even spacing around the cells of the expense type grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public GridSpacingDecoration(Context context) {
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Each neighbouring cell adds its own inset, so the gap between two cells is 8dp while the
		// grid's outer edge gets only 4dp.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
