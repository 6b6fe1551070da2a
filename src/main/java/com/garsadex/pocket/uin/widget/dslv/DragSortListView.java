/*
 * Adds drag-to-reorder and tap-to-remove to ListView. onInterceptTouchEvent records each press; a
 * press on the drag handle starts a drag at once, while an item without a handle starts one from
 * the long-click listener using the press y saved there. During a drag dragFrom holds the list
 * position and onTouchEvent takes every event: moves update dragY and auto-scroll, release calls
 * drop, and dispatchDraw paints a translucent snapshot of the row under the finger. A press on the
 * remove view is kept in removeDown and reported on release if the finger is still over the same
 * row.
 */
package com.garsadex.pocket.uin.widget.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.procuratorate.R;

/**
 * 可拖动排序的列表：按住条目里的拖动柄（R.id.dsls_drag_handle，没有拖动柄时长按条目）拖到新位置，
 * 松手时告诉 DropListener 原位置和新位置（不含表头）；点条目里的 R.id.dsls_click_remove 告诉
 * RemoveListener 删除该条。列表本身不改数据，由监听者改适配器。
 */
public class DragSortListView extends ListView {

    /** Told the item moved from one position to another. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Short name of DropListener. */
    public interface h extends DropListener {
    }

    /** Told the item at a position should be removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** Short name of RemoveListener. */
    public interface m extends RemoveListener {
    }

    private static final int AUTO_SCROLL_STEP_DP = 8;

    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    /**
     * List position being dragged, headers included; INVALID_POSITION means no drag, and the touch
     * and draw paths test this.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragY;
    /**
     * Distance from the row's top to the press, so the floating image keeps the same offset under
     * the finger.
     */
    private int dragOffsetY;
    private int downX;
    private int downY;
    /**
     * List position whose remove view was pressed, held from down to up and cleared on every new
     * press.
     */
    private int removeDown = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragPaint.setAlpha(0xC0);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with a drag handle start dragging on press instead, so long press only
                // serves items without one; downY was stored by onInterceptTouchEvent for this
                // same gesture.
                if (!dragEnabled || dropListener == null || view.findViewById(R.id.dsls_drag_handle) != null) {
                    return false;
                }
                return startDrag(position, view, downY);
            }
        });
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Whether the item at a list position (headers excluded) may be removed. */
    protected boolean canRemove(int which) {
        return true;
    }

    private boolean isDataPosition(int position) {
        // Example: with 2 headers, 1 footer and an adapter count of 12, positions 2 to 10 pass.
        int data = position - getHeaderViewsCount();
        return position != INVALID_POSITION && data >= 0 && getAdapter() != null
                && data < getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private static boolean hit(View child, View target, int x, int y) {
        if (target == null || target.getVisibility() != VISIBLE) {
            return false;
        }
        Rect r = new Rect();
        target.getHitRect(r);
        View p = (View) target.getParent();
        // Adds each ancestor's offset until reaching the row, turning the target's hit rect into
        // row coordinates; the touch point is then shifted into the same coordinates.
        while (p != null && p != child) {
            r.offset(p.getLeft(), p.getTop());
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        return r.contains(x - child.getLeft(), y - child.getTop());
    }

    private boolean startDrag(int position, View child, int touchY) {
        if (!isDataPosition(position)) {
            return false;
        }
        // The cache is copied into a separate bitmap before being turned off, so the snapshot
        // outlives it; stopDrag recycles the copy.
        child.setDrawingCacheEnabled(true);
        Bitmap cache = child.getDrawingCache();
        dragBitmap = cache == null ? null : Bitmap.createBitmap(cache);
        child.setDrawingCacheEnabled(false);
        dragFrom = position;
        dragOffsetY = touchY - child.getTop();
        dragY = touchY;
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            removeDown = INVALID_POSITION;
            int position = pointToPosition(downX, downY);
            if (isDataPosition(position)) {
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child != null) {
                    if (dragEnabled && dropListener != null
                            && hit(child, child.findViewById(R.id.dsls_drag_handle), downX, downY)) {
                        startDrag(position, child, downY);
                        return true;
                    }
                    if (removeListener != null && hit(child, child.findViewById(R.id.dsls_click_remove), downX, downY)) {
                        removeDown = position;
                    }
                }
            }
        }
        // Once a drag has started, intercepting sends the rest of the gesture to onTouchEvent
        // instead of the rows.
        return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    dragY = (int) ev.getY();
                    autoScroll();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    drop((int) ev.getX(), (int) ev.getY());
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    return true;
                default:
                    // Other actions are consumed too, so nothing reaches the list while dragging.
                    return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && removeDown != INVALID_POSITION) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            int which = removeDown - getHeaderViewsCount();
            removeDown = INVALID_POSITION;
            // Removal fires only when the release is over the same row as the press and canRemove
            // agrees.
            if (position == which + getHeaderViewsCount() && canRemove(which)) {
                removeListener.remove(which);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void autoScroll() {
        // Example: density 2 gives a 16px step; on an 800px list the scroll zones are the top and
        // bottom 100px.
        int step = (int) (AUTO_SCROLL_STEP_DP * getResources().getDisplayMetrics().density);
        int edge = getHeight() / 8;
        if (dragY < edge) {
            smoothScrollBy(-step, 0);
        } else if (dragY > getHeight() - edge) {
            smoothScrollBy(step, 0);
        }
    }

    private void drop(int x, int y) {
        // The row is looked up at the horizontal centre, so the release x does not matter; a
        // release above the list falls back to the first visible row, any other miss to the last
        // visible one.
        int to = pointToPosition(getWidth() / 2, y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int headers = getHeaderViewsCount();
        int last = getAdapter() == null ? -1 : getAdapter().getCount() - getFooterViewsCount() - 1;
        // Clamps the target between the first data position and the last one before the footers.
        to = Math.max(headers, Math.min(to, last));
        int from = dragFrom;
        // The drag is cleared and its bitmap recycled before the listener runs. Example: with 1
        // header, dragging position 3 to 5 reports drop(2, 4).
        stopDrag();
        if (dropListener != null && from >= headers && to >= headers) {
            dropListener.drop(from - headers, to - headers);
        }
    }

    private void stopDrag() {
        dragFrom = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the image lies above them, at x 0 and with the paint's 0xC0
        // alpha.
        if (dragFrom != INVALID_POSITION && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
        }
    }
}
