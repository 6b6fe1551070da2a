/*
 * Wraps one TitleBar for the helper's whole life and re-exposes its item operations under shorter
 * names. The Activity form of create adapts the activity to the ViewProvider and WindowHost
 * callbacks that TitleBar needs, using the activity itself when it already implements them. It
 * passes the activity as StatusBarHost only when it is one. The index-based view getters return
 * null for a missing list or an out-of-range index. The show, hide, listener and resource calls
 * pass the index to TitleBar unchecked.
 */
package com.garsadex.pocket.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;

import java.util.List;

/**
 * Short form of {@link TitleBar}: builds the bar of an activity from the same item list
 * (view class, resource id, ..., marker, right items) and forwards the usual item operations.
 */
public class TitleBarHelper {

    /** Markers between the left and the right items; all are TitleBar's marker. */
    public static final Boolean LEFT_MARKER = TitleBar.LEFT_MARKER;
    /**
     * Because these are the same object as LEFT_MARKER, any of these names can serve as the split
     * in an item list.
     */
    public static final Boolean NONE = TitleBar.LEFT_MARKER;
    public static final Boolean EMPTY = TitleBar.LEFT_MARKER;
    public static final Boolean EMPTY_ITEM = TitleBar.LEFT_MARKER;
    public static final Boolean SEPARATOR = TitleBar.LEFT_MARKER;
    public static final Boolean CENTER = TitleBar.LEFT_MARKER;
    public static final Boolean END = TitleBar.LEFT_MARKER;
    public static final Boolean DEFAULT_STYLE = TitleBar.LEFT_MARKER;
    public static final Boolean cancelButton = TitleBar.LEFT_MARKER;

    private final TitleBar bar;

    protected TitleBarHelper(TitleBar bar) {
        this.bar = bar;
    }

    public static TitleBarHelper create(Context context, ViewProvider provider, TitleBar.StatusBarHost statusBarHost,
            WindowHost window, int titleRes, View.OnClickListener listener, Object... items) {
        return new TitleBarHelper(TitleBar.create(context, provider, statusBarHost, window, titleRes, listener, items));
    }

    public static TitleBarHelper create(final Activity activity, int titleRes, View.OnClickListener listener, Object... items) {
        // Uses the activity's own ViewProvider when it implements one; otherwise it wraps
        // findViewById on that activity.
        ViewProvider provider = activity instanceof ViewProvider ? (ViewProvider) activity : new ViewProvider() {
            @Override
            public View getView2(int id) {
                return activity.findViewById(id);
            }
        };
        // Same choice for the window: the activity itself when it is a WindowHost, otherwise an
        // adapter over getWindow and getWindowManager.
        WindowHost window = activity instanceof WindowHost ? (WindowHost) activity : new WindowHost() {
            @Override
            public Window getWindow2() {
                return activity.getWindow();
            }

            @Override
            public WindowManager getWindowManager2() {
                return activity.getWindowManager();
            }
        };
        // Null when the activity is not a StatusBarHost, and TitleBar receives it as it is.
        TitleBar.StatusBarHost statusBarHost = activity instanceof TitleBar.StatusBarHost
                ? (TitleBar.StatusBarHost) activity : null;
        return create(activity, provider, statusBarHost, window, titleRes, listener, items);
    }

    public TitleBar getTitleBar() {
        return bar;
    }

    /** Nothing is left to lay out once created; kept for the builder-style callers. */
    public TitleBarHelper finishSetup() {
        return this;
    }

    /**
     * Like finishSetup, this returns the same helper and changes nothing.
     */
    public TitleBarHelper apply() {
        return this;
    }

    /** Starts with every left red mark hidden. */
    public void initViews() {
        // Loops up to the size of the left views list, so getLeftViews must not return null here,
        // unlike in item.
        for (int i = 0; i < bar.getLeftViews().size(); i++) {
            bar.hideLeftRedDot(i);
        }
    }

    public View getTitleView() {
        // The title view is TitleBar's center text view. showTitle and setTitleClickable check it
        // for null before use.
        return bar.getCenterTextView();
    }

    public void setTitle(int resId) {
        bar.setCenterTextResource(resId);
    }

    public void setTitle(String text) {
        bar.setCenterText(text);
    }

    public boolean setCenterTextValue(String text) {
        return bar.setCenterTextValue(text);
    }

    public void showTitle() {
        View v = bar.getCenterTextView();
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleClickable(boolean clickable) {
        View v = bar.getCenterTextView();
        if (v != null) {
            v.setClickable(clickable);
        }
    }

    public View getLeftView(int i) {
        return item(bar.getLeftViews(), i);
    }

    public View getRightView(int i) {
        return item(bar.getRightViews(), i);
    }

    private static View item(List<View> views, int i) {
        // For example, with two right views, index 2 or -1 gives null instead of throwing.
        return views != null && i >= 0 && i < views.size() ? views.get(i) : null;
    }

    public void showLeft(int i) {
        bar.showLeftItem(i);
    }

    public void hideLeft(int i) {
        bar.hideLeftItem(i);
    }

    public void clearLeft() {
        bar.hideAllLeftItems();
    }

    /**
     * showRight and showRightItem make the same call, as do hideRight and hideRightItem.
     */
    public void showRight(int i) {
        bar.showRightItem(i);
    }

    public void hideRight(int i) {
        bar.hideRightItem(i);
    }

    public void showRightItem(int i) {
        bar.showRightItem(i);
    }

    public void hideRightItem(int i) {
        bar.hideRightItem(i);
    }

    /**
     * The left marks are TitleBar's red dots. initViews hides them all at start.
     */
    public void showLeftMark(int i) {
        bar.showLeftRedDot(i);
    }

    public void hideLeftMark(int i) {
        bar.hideLeftRedDot(i);
    }

    public void hideBottomLine() {
        bar.hideBottomLine();
    }

    public void setLeftClickListener(int i, View.OnClickListener listener) {
        bar.setLeftItemClickListener(i, listener);
    }

    public void setRightClickListener(int i, View.OnClickListener listener) {
        bar.setRightItemClickListener(i, listener);
    }

    /** Text for a text item, picture for an image item. */
    public void setLeftResource(int i, int resId) {
        bar.setLeftItemResource(i, resId);
    }

    public void setRightResource(int i, int resId) {
        bar.setRightItemResource(i, resId);
    }

    public void setRightImage(int i, int drawableRes) {
        // The picture is set only when the item at i is an ImageView. Text items and bad indexes
        // are left alone.
        View v = getRightView(i);
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(drawableRes);
        }
    }

    public void setRightTextColor(int i, int color) {
        bar.setRightTextColor(i, color);
    }

    public void enableRightItem(int i) {
        // Goes through getRightView, so an unknown index does nothing. disableRightItem works the
        // same way.
        View v = getRightView(i);
        if (v != null) {
            v.setEnabled(true);
        }
    }

    public void disableRightItem(int i) {
        View v = getRightView(i);
        if (v != null) {
            v.setEnabled(false);
        }
    }
}
