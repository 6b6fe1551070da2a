/*
 * Draws a vertical picker wheel of adapter items and turns it by drag, fling or animated
 * setCurrentItem. Drags, the Scroller and setCurrentItem all feed pixel deltas into doScroll.
 * doScroll adds them to scrollingOffset and, each time the offset passes a whole item height,
 * moves currentItem and notifies change listeners. When a fling or animation ends, or a drag is
 * released, justify runs the Scroller again to settle the offset on an item, and a zero offset
 * then lets finishScrolling tell scroll listeners the wheel has stopped. onDraw places the items
 * around the center from currentItem and scrollingOffset.
 */
package com.garsadex.pocket.sangforwidget.datetime.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.garsadex.pocket.sangforwidget.datetime.wheel.adapters.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动选项，停下时对齐到一项；中间一项为当前项。
 */
public class WheelView extends View {

    /**
     * Five rows fit the measured height. onDraw draws three rows on each side of the center (5 / 2
     * + 1 = 3), so partly visible rows at the edges still appear while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    private static final int OTHER_TEXT_COLOR = 0xFFAAAAAA;

    private BaseWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** How far the items are moved from their rest position, in px; positive is downwards. */
    private int scrollingOffset;
    private boolean scrolling;
    /**
     * The Scroller's last Y read in computeScroll. Each fling, animation and justify restarts the
     * Scroller at 0 and resets this to 0, so computeScroll can turn absolute positions into
     * deltas.
     */
    private int lastScrollY;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();
    private ViewGroup parentScrollView;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops any fling or settle in progress, so the finger takes over at
                // the current offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // GestureDetector reports distanceY as the previous Y minus the current Y. The
                // sign is flipped so that dragging down gives a positive delta and moves the items
                // down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Flings from 0 with the touch velocity and very wide Y limits. On a non-cyclic
                // wheel the ends are stopped in doScroll, not by these limits.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                startScrolling();
                invalidate();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        // The divider lines are at least 1 px wide and about one dp on denser screens.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    // ---- data ----

    public void setViewAdapter(BaseWheelAdapter adapter) {
        // If the new adapter has fewer items, currentItem is clamped to its last index, or 0 when
        // empty, without notifying change listeners. For example, item 7 with a 5-item adapter
        // becomes 4. Any partial offset is dropped.
        this.adapter = adapter;
        int count = getItemCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public BaseWheelAdapter getViewAdapter() {
        return adapter;
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** animated: the wheel turns to the item instead of jumping. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // An out-of-range index wraps on a cyclic wheel: with 12 items, -1 gives ((-1 % 12) +
            // 12) % 12 = 11 and 14 gives 2. A non-cyclic wheel ignores it.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            lastScrollY = 0;
            // The animation scrolls (currentItem - index) item heights; going from item 2 to 5
            // moves the items up by three heights. doScroll changes currentItem one item at a
            // time, so listeners hear 3, 4 and then 5.
            scroller.startScroll(0, 0, 0, (currentItem - index) * getItemHeight());
            startScrolling();
            invalidate();
        } else {
            scrollingOffset = 0;
            changeCurrent(index);
            invalidate();
        }
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        // Listeners are called on a copy of the list, so a callback may add or remove listeners
        // without a ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    // ---- listeners ----

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void clearChangingListeners() {
        changingListeners.clear();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(WheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /** The scroll view holding the wheel; it is kept from taking the touches while the wheel turns. */
    public void setParentScrollView(ViewGroup parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    // ---- scrolling ----

    private int getItemHeight() {
        // The item height is twice the text size, or a fifth of the view height when that is
        // larger. For example, 54 px text in a 400 px view gives max(108, 80) = 108. Before layout
        // getHeight() is 0, so the text size alone decides.
        int textSize = adapter != null ? adapter.getTextSize() : (int) (18 * getResources().getDisplayMetrics().density);
        int fit = getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : 0;
        return Math.max(textSize * 2, fit);
    }

    private void startScrolling() {
        // Only the first call of a scroll fires onScrollingStarted. finishScrolling clears the
        // flag.
        if (!scrolling) {
            scrolling = true;
            for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private void doScroll(int delta) {
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the current item changes only after a full
        // item height. With itemHeight 100 and offset 250, steps is 2, item 5 moves to target 3,
        // and the offset left is 50.
        int steps = scrollingOffset / itemHeight;
        int target = currentItem - steps;
        if (cyclic) {
            target = ((target % count) + count) % count;
        } else if (target < 0) {
            // Past the first item, the steps are cut to what is left and the fling stops. From
            // item 1 with steps 3, the target becomes 0 and only one item height is taken from the
            // offset.
            steps = currentItem;
            target = 0;
            scroller.forceFinished(true);
        } else if (target >= count) {
            // The same happens at the last item, where steps becomes the negative distance to it:
            // with 10 items, from item 8 steps becomes 8 - 10 + 1 = -1.
            steps = currentItem - count + 1;
            target = count - 1;
            scroller.forceFinished(true);
        }
        scrollingOffset -= steps * itemHeight;
        if (!cyclic) {
            // At the ends the wheel may only be pulled half an item past the last item.
            if (target == 0 && scrollingOffset > itemHeight / 2) {
                scrollingOffset = itemHeight / 2;
            } else if (target == count - 1 && scrollingOffset < -itemHeight / 2) {
                scrollingOffset = -itemHeight / 2;
            }
        }
        if (target != currentItem) {
            changeCurrent(target);
        }
        invalidate();
    }

    /** Turns the wheel so the nearest item comes to rest in the middle. */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = scrollingOffset;
        if (offset == 0) {
            finishScrolling();
            return;
        }
        int delta = -offset;
        // Rounds to the nearest item. Within half an item the offset goes back to 0; beyond that
        // the wheel goes on to the neighbour. With itemHeight 100 and offset 70, delta is 30,
        // which doScroll turns into one step and an offset of 0.
        if (offset > itemHeight / 2) {
            delta = itemHeight - offset;
        } else if (offset < -itemHeight / 2) {
            delta = -itemHeight - offset;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, delta);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while the Scroller is active and turns its absolute Y into a delta
        // for doScroll. When the Scroller ends, justify starts the settle, and the settle's own
        // end with a zero offset calls finishScrolling.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                justify();
            } else {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes the event, so touches do not pass to views
        // beneath it.
        if (!isEnabled() || getItemCount() == 0) {
            return true;
        }
        // The given scroll view, or else the direct parent, is asked not to intercept touches, so
        // a vertical drag turns the wheel instead of scrolling the page.
        if (parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(true);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Settles the wheel on a release or cancel that the detector did not report as handled,
        // such as a drag without a fling. It does so only when no Scroller animation is running,
        // since a running one settles in computeScroll.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (scroller.isFinished()) {
                justify();
            }
        }
        return true;
    }

    // ---- drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int textSize = adapter != null ? adapter.getTextSize() : (int) (18 * getResources().getDisplayMetrics().density);
        // The wanted height is five rows of twice the text size plus padding, matching
        // getItemHeight. EXACTLY keeps the given size; AT_MOST takes the smaller of the two.
        int wanted = textSize * 2 * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(wanted, height);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = wanted;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        // The two lines mark the center item's band, one item height tall, and are drawn even when
        // the wheel is empty.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        textPaint.setTextSize(adapter.getTextSize());
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Row i sits i item heights from the center, shifted by the offset. With itemHeight
            // 100, offset 30 and i = -1, the row is drawn at centerY - 70.
            float y = centerY + i * itemHeight + scrollingOffset;
            // Only the center row, and only while the offset is under half an item, gets the
            // adapter's text color. The other rows are gray.
            boolean current = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2;
            textPaint.setColor(current ? adapter.getTextColor() : OTHER_TEXT_COLOR);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting the mean of ascent and descent centers the glyphs vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2;
            canvas.drawText(adapter.getText(index).toString(), centerX, baseline, textPaint);
        }
    }
}
