/*
 * Extends ViewPager so that dragging toward either side can be switched off. The x of each
 * ACTION_DOWN is stored from both onInterceptTouchEvent and onTouchEvent. onTouchEvent swallows
 * any ACTION_MOVE right of that point while leftDragDisabled is set, or left of it while
 * rightDragDisabled is set. For example, with leftDragDisabled and a down at x=100, a move at 120
 * is consumed and a move at 80 reaches ViewPager.
 */
package com.garsadex.pocket.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/** 手动控制移动的控制，有边界控制 */
public class MoveControlViewPager extends ViewPager {
    private boolean leftDragDisabled;
    private boolean rightDragDisabled;
    private float lastTouchX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 到达两边边界的时候，不响应向边界移动的事件，用于控制手动移动的边界
        if ((leftDragDisabled && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() > lastTouchX)
                ||
                (rightDragDisabled && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() < lastTouchX)) {
            // Returning true consumes the move without handing it to ViewPager, so the page does
            // not scroll for it.
            return true;
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchX = ev.getX();
            }
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置到最左边，能否继续相对于最左边右边首推动
     */
    public void setToLeftDragEnable(boolean enable) {
        this.leftDragDisabled = !enable;
    }

    /**
     * 设置到最右边，是否可以继续相对于最右边向左滑动
     *
     * @param enable 表示是否可以继续向左滑动
     */
    public void setToRightDragEnable(boolean enable) {
        this.rightDragDisabled = !enable;
    }

    protected MoveControlViewPager() {
        super(null);
    }

}
