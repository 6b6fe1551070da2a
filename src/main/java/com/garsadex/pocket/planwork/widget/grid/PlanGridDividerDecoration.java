/*
 * Draws grid lines in the divider colour. It reserves a gap to the right of every cell and below
 * every cell not in the last row, then paints over those gaps after the children are drawn.
 * getItemOffsets and onDrawOver compute the row count the same way, so the reserved gaps and the
 * painted gaps match.
 */
package com.garsadex.pocket.planwork.widget.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsadex.procuratorate.R;

public class PlanGridDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerColor;
    private int spacing;
    private int spanCount;
    private Paint dividerPaint;

    public PlanGridDividerDecoration(Context context, int columnCount, int dividerHeight) {
        this.spanCount = columnCount;
        this.spacing = dividerHeight;
        Resources resources = context.getResources();
        this.dividerColor = resources.getColor(R.color.plan_grid_divider_color);
        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int count = parent.getChildCount();
        int itemCount = layoutManager.getItemCount();
        // Rounds the row count up: 37 items in 7 columns give 5 full rows plus 1, so 6 rows, and
        // the last row index is 5.
        int column = itemCount % spanCount != 0 ? 1 : 0;
        int rows = itemCount / spanCount + column;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            int rowPosition = childPosition / spanCount;
            int columnPosition = childPosition % spanCount;

            // The bottom strip runs to the decorated right edge, so it also fills the corner where
            // the right and bottom gaps meet.
            if (rowPosition != rows - 1) {
                c.drawRect(child.getLeft(), child.getBottom(),
                        layoutManager.getDecoratedRight(child),
                        layoutManager.getDecoratedBottom(child), dividerPaint);
            }

            // Drawn for every cell, last column included, matching the right offset that
            // getItemOffsets always reserves.
            c.drawRect(child.getRight(), child.getTop(),
                    layoutManager.getDecoratedRight(child),
                    child.getBottom(), dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int rowPosition = position / spanCount;
        int columnPosition = position % spanCount;
        int count = parent.getLayoutManager().getItemCount();
        int column = count % spanCount != 0 ? 1 : 0;
        int rows = count / spanCount + column;
        // Only the last row gets no bottom gap, so the grid ends without a trailing line.
        if (rowPosition != rows - 1) {
            outRect.bottom = spacing;
        }
        outRect.right = spacing;
    }
}
