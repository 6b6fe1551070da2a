package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Tip shown as a view added straight to the window (not a Dialog), so it does not take touches
 * away from the screen. Subclasses build the view in createView. setOffset places the tip and
 * shows it; the owner removes it with the window manager's removeView(getView()) or dismiss.
 */
public abstract class CommonDialog {

    protected final Context context;
    protected final WindowManager windowManager;
    private View view;
    private boolean shown;

    public CommonDialog(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Builds the tip's view; called once, on first use. */
    protected abstract View createView(Context context);

    public View getView() {
        if (view == null) {
            view = createView(context);
        }
        return view;
    }

    /**
     * Shows the tip at an offset in dp from the top corner: the right corner when fromRight is
     * true, else the left. Calling it again moves the tip.
     */
    public void setOffset(boolean fromRight, int xDp, int yDp) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | (fromRight ? Gravity.RIGHT : Gravity.LEFT);
        lp.x = dp(xDp);
        lp.y = dp(yDp);
        View v = getView();
        if (shown && v.getParent() != null) {
            windowManager.updateViewLayout(v, lp);
        } else {
            windowManager.addView(v, lp);
            shown = true;
        }
    }

    /** Sets the tip's text; for a text view tip it is the view's text. */
    public void setMessage(CharSequence message) {
        View v = getView();
        if (v instanceof android.widget.TextView) {
            ((android.widget.TextView) v).setText(message);
        }
    }

    /** Removes the tip from the window if it is shown. */
    public void dismiss() {
        if (shown && view != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
        shown = false;
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
