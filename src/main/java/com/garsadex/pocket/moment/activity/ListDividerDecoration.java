/*
 * Draws a divider drawable under rows of a RecyclerView and reserves bottom space for it.
 * setDividerResource must be called before the list is measured or drawn, because getItemOffsets
 * and drawDividers both read the drawable's intrinsic height. Drawing and spacing each use their
 * own rule for which rows are skipped.
 */
package com.garsadex.pocket.moment.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义RecycleView的分割线.
 * @ClassName ListDividerDecoration
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private Context context;
	
	public ListDividerDecoration(Context context) {
		this.context = context;
	}
	
	public void setDividerResource(int resId) {
		this.divider = context.getResources().getDrawable(resId);
	}

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }
    
    public void drawDividers(Canvas c, RecyclerView parent) {
        // Each divider spans the parent's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips the child at adapter position 0 and the last child currently attached. For
            // example, with rows 0 to 4 on screen, dividers are drawn under rows 1, 2 and 3.
            if (position != 0 && i != childCount - 1) {
	            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
	            // The divider starts just below the child's bottom margin and is as tall as the
	            // drawable's intrinsic height.
	            int top = child.getBottom() + params.bottomMargin;
	            int bottom = top + this.divider.getIntrinsicHeight();
	            this.divider.setBounds(left, top, right, bottom);
	            this.divider.draw(c);
            }
        }
    }

    // 前两项不留分割线的空间
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    	int position = parent.getChildAdapterPosition(view);
    	if ( position == 0 || position == 1 ) {
    		super.getItemOffsets(outRect, view, parent, state);
    	} else {
    		// Rows from position 2 onward get bottom space equal to the divider height. A view
    		// with no adapter position (-1) also lands here.
    		outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
    	}
    }
}
