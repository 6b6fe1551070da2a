/*
 * Queues RecyclerView item add, remove and move animations and runs them in stages: removals start
 * at once, moves after the remove duration, and additions after the remove and move durations
 * together. Only holders whose view type is 2 are queued; any other holder is reported finished at
 * once and false is returned. A holder goes from a pending list filled by the animate calls, to an
 * animating list while its delayed start is posted, to a running list once its animator starts.
 * dispatchAnimationsFinished fires when the running and animating lists are empty. Subclasses
 * supply the remove and add effects; moves are done here by translation.
 */
package com.garsadex.pocket.common.recyclerview;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;

import java.util.ArrayList;

/**
 * 基于ViewCompat属性动画的ItemAnimator基类，只对类型为2的条目做增删移动动画，
 * 具体的增删效果由子类实现
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    /**
     * 动画延迟，暂未使用
     */
    protected long animationDelay = 0;
    /** 等待执行的动画列表 */
    private ArrayList<ViewHolder> pendingRemovals = new ArrayList<>();
    private ArrayList<ViewHolder> pendingAdditions = new ArrayList<>();
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<>();

    /** 正在进行的列表 */
    private ArrayList<ViewHolder> additionsAnimating = new ArrayList<>();
    /**
     * The animating lists hold work whose delayed start is posted; the posted runnable starts each
     * item and clears the list, and isRunning counts them.
     */
    private ArrayList<MoveInfo> movesAnimating = new ArrayList<>();
    /**
     * The running lists hold holders with a started animator; each end listener removes its holder
     * and calls dispatchFinishedWhenDone, so subclasses must add their holders here when starting.
     */
    protected ArrayList<ViewHolder> additionsRunning = new ArrayList<>();
    protected ArrayList<ViewHolder> movesRunning = new ArrayList<>();
    protected ArrayList<ViewHolder> removalsRunning = new ArrayList<>();

    protected RecyclerView recyclerView = null;

    public BaseItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected abstract void animateRemoveImpl(ViewHolder holder);

    /**
     * Runs when an add is queued, before the next frame, to put the view in its starting state;
     * animateAddImpl later animates it from there.
     */
    protected abstract void preAnimateAdd(ViewHolder holder);

    /**
     * Implementations must add the holder to additionsRunning and, on end, dispatchAddFinished,
     * remove it and call dispatchFinishedWhenDone, or the finished event never fires.
     */
    protected abstract void animateAddImpl(ViewHolder holder);

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        if (removalsPending || movesPending || additionsPending) {
            // Removals start right away; they bypass the animating stage.
            for (ViewHolder holder : pendingRemovals) {
                animateRemoveImpl(holder);
            }
            pendingRemovals.clear();

            if (movesPending) {
                // Moving the queue into movesAnimating frees pendingMoves to collect new moves
                // while the delayed start waits.
                movesAnimating.addAll(pendingMoves);
                pendingMoves.clear();
                Runnable mover = new Runnable() {
                    @Override
                    public void run() {
                        for (MoveInfo moveInfo : movesAnimating) {
                            animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY);
                        }
                        movesAnimating.clear();
                    }
                };
                if (removalsPending) {
                    View view = movesAnimating.get(0).holder.itemView;
                    // Moves wait for the removals, posted on the first moving view's animation
                    // timing.
                    ViewCompat.postOnAnimationDelayed(view, mover, getRemoveDuration());
                } else {
                    mover.run();
                }
            }

            if (additionsPending) {
                additionsAnimating.addAll(pendingAdditions);
                pendingAdditions.clear();
                Runnable adder = new Runnable() {
                    @Override
                    public void run() {
                        for (ViewHolder holder : additionsAnimating) {
                            animateAddImpl(holder);
                        }
                        additionsAnimating.clear();
                    }
                };
                if (removalsPending || movesPending) {
                    View view = additionsAnimating.get(0).itemView;
                    // Additions wait for every earlier stage; e.g. remove 120 ms and move 250 ms
                    // gives 370 ms, and removals alone give 120 ms.
                    long removeDuration = removalsPending ? getRemoveDuration() : 0;
                    long moveDuration = movesPending ? getMoveDuration() : 0;
                    long totalDelay = removeDuration + moveDuration;
                    ViewCompat.postOnAnimationDelayed(view, adder, totalDelay);
                } else {
                    adder.run();
                }
            }
        }
    }

    @Override
    public boolean animateAdd(final ViewHolder holder) {
        // Only view type 2 is animated; other holders finish immediately and the return of false
        // tells RecyclerView that nothing is queued.
        if (holder.getItemViewType() == 2) {
            preAnimateAdd(holder);
            pendingAdditions.add(holder);
            return true;
        }
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateRemove(final ViewHolder holder) {
        if (holder.getItemViewType() == 2) {
            pendingRemovals.add(holder);
            return true;
        }
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(final ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (holder.getItemViewType() != 2) {
            dispatchMoveFinished(holder);
            return false;
        }
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // The layout has already put the view at its new place, so translating by minus the delta
        // draws it at the old place; e.g. fromY 100 and toY 300 gives translationY -200, which
        // animateMoveImpl animates back to 0.
        if (deltaX != 0 || deltaY != 0) {
            if (deltaX != 0) {
                ViewCompat.setTranslationX(view, -deltaX);
            }
            if (deltaY != 0) {
                ViewCompat.setTranslationY(view, -deltaY);
            }
            pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
            return true;
        } else {
            // A move with no distance finishes at once and is not queued.
            dispatchMoveFinished(holder);
        }
        return false;
    }

    protected void animateMoveImpl(final ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Cancels any animator already on the view so the new target values and listener replace
        // the old ones.
        ViewCompat.animate(view).cancel();
        if (deltaX != 0) {
            ViewCompat.animate(view).translationX(0);
        }
        if (deltaY != 0) {
            ViewCompat.animate(view).translationY(0);
        }
        ViewCompat.animate(view).setDuration(getMoveDuration()).setListener(new VpaListenerAdapter() {
            @Override
            public void onAnimationCancel(View view) {
                if (deltaX != 0) {
                    ViewCompat.setTranslationX(view, 0);
                }
                if (deltaY != 0) {
                    ViewCompat.setTranslationY(view, 0);
                }
            }

            @Override
            public void onAnimationEnd(View animator) {
                dispatchMoveFinished(holder);
                movesRunning.remove(holder);
                dispatchFinishedWhenDone();
            }
        }).start();
        // Tracked in movesRunning so isRunning holds until the end listener removes it.
        movesRunning.add(holder);
    }

    @Override
    public void endAnimation(ViewHolder item) {
        final View view = item.itemView;
        // this will trigger end callback which should set properties to their target values.
        ViewCompat.animate(view).cancel();
        // 正在等待动画的列表remove
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                // A pending move has already offset the view in animateMove, so the offset is
                // cleared here.
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setTranslationX(view, 0);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }
        if (pendingRemovals.contains(item)) {
            dispatchRemoveFinished(item);
            pendingRemovals.remove(item);
        }
        if (pendingAdditions.contains(item)) {
            ViewCompat.setAlpha(view, 1);
            dispatchAddFinished(item);
            pendingAdditions.remove(item);
        }
        for (int i = movesAnimating.size() - 1; i >= 0; i--) {
            if (movesAnimating.get(i).holder == item) {
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setTranslationX(view, 0);
                dispatchMoveFinished(item);
                movesAnimating.remove(i);
            }
        }
        if (additionsAnimating.remove(item)) {
            ViewCompat.setAlpha(view, 1);
            dispatchAddFinished(item);
        }
        // 正在执行动画的列表property reset
        if (movesRunning.contains(item)) {
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
            dispatchMoveFinished(item);
            movesRunning.remove(item);
        }
        if (removalsRunning.contains(item)) {
            ViewCompat.setAlpha(view, 1);
            dispatchRemoveFinished(item);
            removalsRunning.remove(item);
        }
        if (additionsRunning.contains(item)) {
            ViewCompat.setAlpha(view, 1);
            dispatchAddFinished(item);
            additionsRunning.remove(item);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // The pending lists are not counted, so queued work that has not been started does not
        // count as running.
        return (!movesRunning.isEmpty() || !removalsRunning.isEmpty() || !additionsRunning.isEmpty() || !movesAnimating.isEmpty() || !additionsAnimating.isEmpty());
    }

    protected void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // 等待动画列表ended事件
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            View view = moveInfo.holder.itemView;
            ViewCompat.animate(view).cancel();
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
            dispatchMoveFinished(moveInfo.holder);
            pendingMoves.remove(moveInfo);
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            ViewHolder item = pendingRemovals.get(i);
            dispatchRemoveFinished(item);
            pendingRemovals.remove(item);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            ViewHolder item = pendingAdditions.get(i);
            ViewCompat.setAlpha(item.itemView, 1);
            dispatchAddFinished(item);
            pendingAdditions.remove(item);
        }
        // 正在执行动画列表ended事件
        if (isRunning()) {
            for (int i = movesRunning.size() - 1; i >= 0; i--) {
                ViewHolder item = movesRunning.get(i);
                View view = item.itemView;
                ViewCompat.animate(view).cancel();
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setTranslationX(view, 0);
                dispatchMoveFinished(item);
                movesRunning.remove(item);
            }
            for (int i = removalsRunning.size() - 1; i >= 0; i--) {
                ViewHolder item = removalsRunning.get(i);
                View view = item.itemView;
                ViewCompat.animate(view).cancel();
                ViewCompat.setAlpha(view, 1);
                dispatchRemoveFinished(item);
                removalsRunning.remove(item);
            }
            for (int i = additionsRunning.size() - 1; i >= 0; i--) {
                ViewHolder item = additionsRunning.get(i);
                View view = item.itemView;
                ViewCompat.animate(view).cancel();
                ViewCompat.setAlpha(view, 1);
                dispatchAddFinished(item);
                additionsRunning.remove(item);
            }
            for (int i = movesAnimating.size() - 1; i >= 0; i--) {
                ViewHolder item = movesAnimating.get(i).holder;
                ViewCompat.setTranslationY(item.itemView, 0);
                ViewCompat.setTranslationX(item.itemView, 0);
                dispatchMoveFinished(item);
            }
            for (int i = additionsAnimating.size() - 1; i >= 0; i--) {
                ViewHolder item = additionsAnimating.get(i);
                ViewCompat.setAlpha(item.itemView, 1);
                dispatchAddFinished(item);
            }
            // Cleared after every holder is reported, so a mover or adder runnable still posted
            // finds an empty list.
            movesAnimating.clear();
            additionsAnimating.clear();
            dispatchAnimationsFinished();
        }
    }

    /**
     * No-op listener so anonymous subclasses override only the callbacks they need.
     */
    protected static class VpaListenerAdapter implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Keeps the arguments of animateMove so animateMoveImpl can replay them once the delay passes.
     */
    private static class MoveInfo {
        public ViewHolder holder;
        public int fromX, fromY, toX, toY;

        private MoveInfo(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }
}
