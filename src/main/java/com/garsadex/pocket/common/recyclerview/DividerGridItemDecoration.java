/*
 * Decorates a RecyclerView grid with one drawable, reserving space for it and then painting it in
 * that space. getItemOffsets gives every item a bottom inset of the drawable's height and, unless
 * isLastColumn says the item ends its row, also a right inset of its width. onDraw then paints a
 * strip under each attached child and a strip to its right. Both passes share the single divider
 * drawable and reset its bounds before every draw. Column tests use the span count taken from a
 * grid or staggered grid layout manager.
 */
package com.garsadex.pocket.common.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only the first entry is read, by the constructor.
     */
    private static final int[] dividerResIds = new int[] {
            R.drawable.divider_bg
    };

    /**
     * Shared by both draw passes and by getItemOffsets; its intrinsic width and height set the
     * size of the right and bottom gaps.
     */
    private Drawable divider;

    public DividerGridItemDecoration(Context context) {
        divider = context.getResources().getDrawable(dividerResIds[0]);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Positions are tested against the span count, while childCount here is the adapter's
        // total item count, not the number of attached views.
        final int spanCount = getSpanCount3(parent);
        final int childCount = parent.getAdapter().getItemCount();
        // 最后一列右侧不留分割线的宽度
        if(isLastColumn(parent, itemPosition, spanCount, childCount)) {
        	AppLogger.info("DividerGridItemDecoration", "isLastColum, itemPosition=" + itemPosition + ", spanCount=" + spanCount + ", childCount=" + childCount);
            // Example with spanCount 3 in a GridLayoutManager: position 2 gives (2+1)%3 == 0, so
            // it gets only the bottom inset; position 4 gives 5%3 == 2 and also gets the right
            // inset.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
        	AppLogger.info("DividerGridItemDecoration", "!isLastColum, itemPosition=" + itemPosition + ", spanCount=" + spanCount + ", childCount=" + childCount);
            outRect.set(
                    0,
                    0,
                    divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        }
    }

    private int getSpanCount3(RecyclerView parent) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Any other layout manager, or none, yields -1.
        return -1;
    }

    /**
     * Despite the name, each strip drawn here lies horizontally below a child, running from its
     * bottom margin down by the divider's height.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;        // 减去左margin
            // Extending by the divider width also covers the corner where this bottom strip meets
            // the right-hand strip.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();    // 加上右margin和divider宽度
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        } 
    }

    /**
     * Paints the vertical strip to the right of each child, as tall as the child plus its top and
     * bottom margins; onDraw calls it after the bottom strips.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView drawTo) {
        final int childCount = drawTo.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = drawTo.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getTop() - params.topMargin;        // 减去上margin
            final int bottom = child.getBottom() + params.bottomMargin;    // 加上下margin
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 当前子ItemView是否水平方向上的最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int itemPosition, int spanCount, int childCount)
    {
        int pos = itemPosition;
        
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        
        if(layoutManager instanceof GridLayoutManager) {
        	if((pos + 1) % spanCount == 0) {
            return true;
            }
        } else if(layoutManager instanceof StaggeredGridLayoutManager) {
        	StaggeredGridLayoutManager sgLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        	int orientation = sgLayoutManager.getOrientation();
        	if(orientation == StaggeredGridLayoutManager.VERTICAL) {
        		if((pos + 1) % spanCount == 0) {
                    return true;
                }
        	} else {
        	      // In a horizontal staggered grid this marks the trailing items past the last
        	      // full multiple of spanCount: with childCount 10 and spanCount 3, positions 9
        	      // and above return true.
        	      if(pos >= childCount - childCount % spanCount) {
        	    	  return true;
        	      }        		
        	}
        }
        
        return false;
    } 
}
