/*
 * Marks the ClickableColorSpan under the finger as pressed and redraws the TextView, then drops
 * that mark when the finger slides off the span, lifts or the gesture is cancelled.
 * LinkMovementMethod still fires the link's click when the finger lifts, and the selection it sets
 * is cleared afterwards.
 */
package com.garsadex.pocket.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that shows a {@link ClickableColorSpan} pressed while the finger is on it, and
 * does not select text.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    /**
     * The one span shown as pressed. A single shared instance serves every TextView, so a new
     * touch-down first releases whatever an earlier touch left pressed.
     */
    private ClickableColorSpan pressedSpan;

    public static synchronized LinkMovement getInstance() {
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }

    /**
     * Maps the touch to a text offset. For example, x 50 with 10 px of left padding and no scroll
     * gives 40, and the layout then gives the line and offset. Returns null when there is no
     * layout yet or no span covers that offset.
     */
    private ClickableColorSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableColorSpan[] spans = buffer.getSpans(off, off, ClickableColorSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private void release(TextView widget) {
        if (pressedSpan != null) {
            pressedSpan.setPressed(false);
            pressedSpan = null;
            widget.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            release(widget);
            pressedSpan = spanAt(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                widget.invalidate();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moving off the pressed span removes the pressed look, but the gesture goes on.
            if (pressedSpan != null && spanAt(widget, buffer, event) != pressedSpan) {
                release(widget);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The parent runs first so the link's click fires on lift. Only after that is the
            // pressed look dropped and the selection cleared, so no highlight stays on the link.
            boolean handled = super.onTouchEvent(widget, buffer, event);
            release(widget);
            Selection.removeSelection(buffer);
            return handled;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
