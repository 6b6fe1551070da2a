/*
 * Scales items: a queued add is shrunk to 0.6 and springs back with an overshoot to the scale it
 * had before, and a removal shrinks to 0.6 and then resets to full size. It fills
 * BaseItemAnimator's add and remove hooks and adds holders to the base class's running lists so
 * the finished event is tracked; change animations are declined.
 */
package com.garsadex.pocket.common.recyclerview;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 缩放效果的条目动画：添加时从缩小状态回弹到原尺寸，移除时缩小；不处理change动画
 */
public class RecyclerItemAnimator extends BaseItemAnimator {
    /**
     * The scale read by the most recent preAnimateAdd, one pair shared by every holder, is the
     * target of animateAddImpl and the value restored on cancel.
     */
    private float addScaleX;
    private float addScaleY;

    // 默认动画变化值
    private float defaultScale = 0.6f;
    /**
     * defaultScale is declared above, so these initializers read 0.6 when they run in declaration
     * order.
     */
    private float preAddScaleX = defaultScale;
    private float preAddScaleY = defaultScale;

    private float removeScaleX = defaultScale;
    private float removeScaleY = defaultScale;

    public RecyclerItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void animateRemoveImpl(final ViewHolder holder) {
        final View view = holder.itemView;
        ViewCompat.animate(view).cancel();
        ViewCompat.animate(view).setDuration(getRemoveDuration()).
                scaleX(removeScaleX).scaleY(removeScaleY).setListener(new VpaListenerAdapter() {
            @Override
            public void onAnimationEnd(View animator) {
                // The scale goes back to 1 so a recycled view is not drawn shrunk when it is
                // reused.
                ViewCompat.setScaleX(animator, 1f);
                ViewCompat.setScaleY(animator, 1f);
                dispatchRemoveFinished(holder);
                removalsRunning.remove(holder);
                dispatchFinishedWhenDone();
            }
        }).start();
        removalsRunning.add(holder);
    }

    @Override
    public boolean animateChange(ViewHolder oldItem, ViewHolder newItem, int fromX, int fromY, int toX, int toY) {
        // Returns false so no change animation is queued.
        return false;
    }

    @Override
    protected void preAnimateAdd(ViewHolder holder) {
        storeCurrentScale(holder);
        ViewCompat.setScaleX(holder.itemView, preAddScaleX);
        ViewCompat.setScaleY(holder.itemView, preAddScaleY);
    }

    @Override
    protected void animateAddImpl(final ViewHolder holder) {
        final View view = holder.itemView;
        ViewCompat.animate(view).cancel();
        // The overshoot interpolator with tension 1.5 carries the scale past the target before it
        // settles.
        ViewCompat.animate(view).scaleX(addScaleX).scaleY(addScaleY)
                .setDuration(getAddDuration())
                .setInterpolator(new OvershootInterpolator(1.5f))
                .setListener(new VpaListenerAdapter() {
                    @Override
                    public void onAnimationCancel(View view) {
                        ViewCompat.setScaleX(view, addScaleX);
                        ViewCompat.setScaleY(view, addScaleY);
                    }

                    @Override
                    public void onAnimationEnd(View animator) {
                        dispatchAddFinished(holder);
                        additionsRunning.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
        additionsRunning.add(holder);
    }

    private void storeCurrentScale(ViewHolder item) {
        // View.getScaleX exists only from Honeycomb on; on older versions the stored scale is not
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addScaleX = item.itemView.getScaleX();
            addScaleY = item.itemView.getScaleY();
        }
    }
}
