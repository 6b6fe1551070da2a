/*
 * Connects ItemTouchHelper gestures to an ItemActionListener and to holders that implement
 * ItemStateListener. Long-press drag and swipe gestures are both off, so a drag or swipe begins
 * only when code calls the helper's startDrag or startSwipe. getMovementFlags picks the allowed
 * directions, and onMove and onSwiped report to the listener. onSelectedChanged and clearView tell
 * the holder when it is picked up and released.
 */
package com.garsadex.pocket.common.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TouchHelperCallback extends ItemTouchHelper.Callback {
	private final ItemActionListener listener;
	public TouchHelperCallback(ItemActionListener l) {
		this.listener = l;
	}

	//是否启用长按拖动
	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
    /**
	 * 
	 * 确定拖动的方向
	 * 
	 */
	@Override
	public int getMovementFlags(RecyclerView recyclerView,
			ViewHolder viewHolder) {
		// Grids allow dragging in all four directions and no swipe. Other layouts allow vertical
		// dragging and horizontal swiping.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		} else {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
			return makeMovementFlags(dragFlags, swipeFlags);
		}
	}

	@Override
	//拖动的时候调用 目前不允许拖动不同了item
	public boolean onMove(RecyclerView recyclerView, ViewHolder source,
			ViewHolder target) {
		// Rows of different view types never swap; returning false leaves both rows in place.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		// The listener's boolean is not used; the move is reported as done either way.
		listener.onItemMoved(source.getAdapterPosition(),
				target.getAdapterPosition());
		return true;
	}

	@Override
	//滑动的时候调用
	public void onSwiped(ViewHolder viewHolder, int direction) {
		listener.onItemDismissed(viewHolder.getAdapterPosition());
	}
	//滑动的是否的动画
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView,
			ViewHolder viewHolder, float dX, float dY, int actionState,
			boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Fade out the view as it is swiped out of the parent's bounds
			final float alpha = 1.0f - Math.abs(dX)
					/ (float) viewHolder.itemView.getWidth();
			// Example: a width of 400 and a dX of -100 give an alpha of 1 - 100/400 = 0.75; at a
			// full width away the alpha reaches 0.
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
					isCurrentlyActive);
		}
	}
	//被选中的时候调用
	@Override
	public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof ItemStateListener) {
				((ItemStateListener) viewHolder).onItemSelected();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	//放下的时候调用
	@Override
	public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Resets any fade a swipe left behind, since recycled views keep their alpha.
		viewHolder.itemView.setAlpha(1.0f);
		if (viewHolder instanceof ItemStateListener) {
			((ItemStateListener) viewHolder).onItemCleared();
		}
	}
}
