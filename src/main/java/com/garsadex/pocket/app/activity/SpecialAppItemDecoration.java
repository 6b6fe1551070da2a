/*
 * Decorates a grid RecyclerView backed by an AppAdapter: it offsets and paints dividers around
 * ordinary app cells and paints a white band behind each visible run of special positions.
 * getItemOffsets reserves space per position using the adapter's header, footer, section and
 * special flags. onDraw paints both divider passes first and the special backgrounds last, so the
 * band covers any divider beneath it. Dimension sizes are read from resources on first use and
 * cached in the Integer fields.
 */
package com.garsadex.pocket.app.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.garsadex.procuratorate.R;

public class SpecialAppItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] DIVIDER_IDS = {
        R.drawable.divider_bg
    };

    private FragmentActivity activity;

    private Drawable divider;

    private Paint paint;

    /**
     * These fields stay null until first needed; each space is then loaded once from its dimension
     * resource and reused.
     */
    private Integer leftRightSpace;

    private Integer topSpace;

    private Integer innerSpace;

    private Integer bottomSpace;

    private AppAdapter adapter;

    public SpecialAppItemDecoration(FragmentActivity activity, AppAdapter adapter) {
        this.activity = activity;
        divider = activity.getResources().getDrawable(DIVIDER_IDS[0]);
        this.adapter = adapter;
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
        drawSpecialBackgrounds(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDrawOver(c, parent, state);
    }

    // 为每段连续且可见的特殊条目绘制背景
    private void drawSpecialBackgrounds(Canvas c, RecyclerView parent) {
        // Scans adapter positions starting at 1. For each run of consecutive special positions it
        // skips the part that is off screen, takes the top of the first laid-out view and the
        // bottom of the last laid-out view, and fills the full width between them.
        int width = parent.getMeasuredWidth();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) {
            return;
        }
        // The inner loops advance i themselves, so the outer ++i resumes just past where the run
        // scan stopped.
        for (int i = 1; i < adapter.getItemCount(); ++i) {
            if (adapter.isSpecialPosition(i)) {
                // Skips leading special positions whose views are not laid out, and stops at the
                // first visible one or the first non-special position.
                for (; adapter.isSpecialPosition(i); ++i) {
                    if (lm.findViewByPosition(i) != null) {
                        break;
                    }
                }
                if (!adapter.isSpecialPosition(i)) {
                    continue;
                }
                View firstView = lm.findViewByPosition(i);
                int top = lm.getDecoratedTop(firstView);
                View lastView = null;
                // Ends either at a special position with no view, leaving lastView null, or at the
                // first non-special position, with lastView holding the run's last view.
                for (; adapter.isSpecialPosition(i); ++i) {
                    lastView = lm.findViewByPosition(i);
                    if (lastView == null) {
                        break;
                    }
                }
                int bottom;
                // The run continues off screen, so the bottom comes from the previous position,
                // the last one laid out.
                if (adapter.isSpecialPosition(i)) {
                    View v = lm.findViewByPosition(i - 1);
                    bottom = lm.getDecoratedBottom(v);
                } else {
                    bottom = lm.getDecoratedBottom(lastView);
                }
                c.drawRect(0, top, width, bottom, paint);
            }
        }
    }

    private int getLeftRightSpace() {
        if (leftRightSpace == null) {
            leftRightSpace = activity.getResources().getDimensionPixelSize(R.dimen.special_app_left_right_space);
        }
        return leftRightSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position) || adapter.isSectionPosition(position)) {
            outRect.set(0, 0, 0, 0);
        } else if (adapter.isSpecialPosition(position)) {
            boolean topItem = false;
            if (position - 1 >= 0) {
                topItem = adapter.isSpecialPosition(position - 1);
            }
            boolean bottomItem = false;
            if (position + 1 < adapter.getItemCount()) {
                bottomItem = adapter.isSpecialPosition(position + 1);
            }
            int left = SpecialAppItemDecoration.this.getLeftRightSpace();
            int top = 0;
            if (topItem) {
                if (innerSpace == null) {
                    innerSpace = activity.getResources().getDimensionPixelSize(R.dimen.special_app_inner_space);
                }
                top = innerSpace;
            } else {
                if (topSpace == null) {
                    topSpace = activity.getResources().getDimensionPixelSize(R.dimen.special_app_top_space);
                }
                top = topSpace;
            }
            int right = left;
            int bottom = 0;
            if (!bottomItem) {
                if (bottomSpace == null) {
                    bottomSpace = activity.getResources().getDimensionPixelSize(R.dimen.special_app_bottom_space);
                }
                bottom = bottomSpace;
            }
            outRect.set(left, top, right, bottom);
        } else {
            // Ordinary cells reserve a divider-height bottom gap only when isInLastRow is true;
            // both other branches give zero offset.
            int spanCount = getSpanCount2(parent);
            int count = adapter.getItemCount();
            if (isInLastRow(parent, position, spanCount, count)) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else if (isLastColumnOfGroup(parent, position, spanCount)) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * True for a non-zero position under a GridLayoutManager that falls in the last spanCount+1
     * positions or directly precedes a section row. With count 20 and spanCount 4, positions 15 to
     * 19 qualify.
     */
    private boolean isInLastRow(RecyclerView parent, int pos, int spanCount, int count) {
        boolean ret = false;
        if ((parent.getLayoutManager() instanceof GridLayoutManager) && pos != 0) {
            // 下一个section认为是最后一行
            if (pos >= count - spanCount - 1) {
                ret = true;
            } else if (adapter.isSectionPosition(pos + 1)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns -1 for any layout manager other than a grid or staggered grid.
     */
    private int getSpanCount2(RecyclerView view) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Draws the divider below each child and extends it one divider width to the right, under the
     * vertical strip. Because childCount is reduced by one, the last child in parent order is
     * skipped.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws a strip to the right of each child, as tall as the child plus its vertical margins,
     * and skips the last child.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * True when toItemIndex minus the section and special rows before pos, plus 1, is a multiple
     * of spanCount. For index 5 with one section and one special before it and spanCount 3:
     * 5-1-1+1=4, not last.
     */
    private boolean isLastColumnOfGroup(RecyclerView parent, int pos, int spanCount) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int groupIndex = adapter.toItemIndex(pos) - adapter.countSectionsBefore(pos) - adapter.countSpecialBefore(pos) + 1;
            if (groupIndex % spanCount == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
