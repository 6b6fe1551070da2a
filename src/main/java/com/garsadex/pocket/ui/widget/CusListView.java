/*
 * A ListView that catches IndexOutOfBoundsException during drawing, touch handling and layout
 * instead of crashing. When layoutChildren fails with IllegalStateException, it throws a new one
 * whose message adds the view id, the view class, the adapter class and the context class.
 */
package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CusListView extends ListView {
    /**
     * The context is kept only so its class can be named in the layoutChildren error message.
     */
    private Context context;

    public CusListView(Context context) {
        super(context);
        this.context = context;
    }

    public CusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // empty
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            // A failed touch is reported as not handled, so the event can go to other views.
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Layout that fails partway is dropped without an error, and the next layout pass runs
            // again from the start.
            super.onLayout(changed, l, t, r, b);
        } catch (IndexOutOfBoundsException e) {
            // empty
        }
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IndexOutOfBoundsException e) {
            // empty
        } catch (IllegalStateException e) {
            // The message lists the view id, the view class, the adapter class and the context
            // class, so the list and the screen that crashed can be found.
            throw new IllegalStateException("The content of the adapter has changed but ListView"
                    + " did not receive a notification. Make sure the content of your adapter "
                    + "is not modified from a background thread, but only from the UI thread. "
                    + "Make sure your adapter calls notifyDataSetChanged() when its content "
                    + "changes. [in ListView(" + getId() + ", " + (getClass()) + ")"
                    + " with Adapter(" + (getAdapter().getClass()) + ")" + "; context = "
                    + (context.getClass()) + "]");
        }
    }
}
