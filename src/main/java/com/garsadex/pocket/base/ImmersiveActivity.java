/*
 * Adds an immersive status bar and, unless the window pans for the soft keyboard, resizes the root
 * content view itself when the keyboard opens. Each setContentView overload creates and applies an
 * ImmersiveStatusBarUtil when hasStatusBar() is true and the util reports support. It then
 * installs a global-layout listener on the first child of android.R.id.content. That listener
 * compares the visible window height with the root height and sets the content view's layout
 * height. getStatusBarInfo returns null until a setContentView call has created the helper.
 */
package com.garsadex.pocket.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garsadex.pocket.common.statusbar.ImmersiveStatusBarUtil;
import com.garsadex.pocket.ui.common.TitleBar;

public class ImmersiveActivity extends LoadingSaveActivity implements TitleBar.StatusBarHost {

    private final String TAG = ImmersiveActivity.class.getSimpleName();
    protected ImmersiveStatusBarUtil statusBarHelper;
    protected int softInputMode;
    private View contentView;
    private ViewGroup.LayoutParams contentLayoutParams;
    /**
     * Visible frame height at the last adjustment. It starts at 0, so the first layout pass always
     * adjusts.
     */
    private int lastContentHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimen and returns 0 when the resource is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private void addContentResizeListener() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        // The content frame's first child exists only after super.setContentView, and every
        // overload calls this method after that call.
        contentView = content.getChildAt(0);
        contentLayoutParams = contentView.getLayoutParams();

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
    }

    /**
     * 根据输入法的打开状态来调整根视图的高度
     */
    private void adjustContentHeight() {
        int currentHeight = getVisibleFrameHeight();
        // Acts only when the visible height has changed, so the requestLayout below does not
        // repeat on every layout pass.
        if (currentHeight != lastContentHeight) {
            int realHeight = contentView.getRootView().getHeight();
            // 已经改变
            int differ = realHeight - currentHeight;
            int statusBarHeight = statusBarHelper.getConfig().getStatusBarHeight();
            // A hidden area larger than a quarter of the root is treated as the keyboard. Example:
            // with root 2000, visible 1200 and status bar 60, the difference 800 exceeds 500, so
            // the height becomes 2000 - 800 + 60 = 1260. With visible 1900, the difference 100 is
            // under 500 and the full 2000 is used.
            if (differ > realHeight / 4) {
                contentLayoutParams.height = realHeight - differ + statusBarHeight;
            } else {
                contentLayoutParams.height = realHeight;
            }
            contentView.requestLayout();
            lastContentHeight = currentHeight;
        }

    }

    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the part of the window not covered by system windows such as the keyboard.
        return r.bottom - r.top;
    }

    @Override
    public void setContentView(int layoutResID) {
        boolean enabled = ImmersiveStatusBarUtil.isSupported();
        if (hasStatusBar() && enabled) {
            statusBarHelper = new ImmersiveStatusBarUtil(this);
            // The layout is inflated without a parent, so its root's layout attributes are ignored
            // and setContentView(View) applies its default parameters.
            View contentView = LayoutInflater.from(this).inflate(layoutResID, null, false);
            statusBarHelper.apply(true, this);
            super.setContentView(contentView);
            softInputMode = getWindow().getAttributes().softInputMode;
            // Every setContentView overload tests the pan bit of the mode, so the same mode is
            // handled the same way.
            if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == 0) {
                addContentResizeListener();
            }
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams param) {
        boolean enabled = ImmersiveStatusBarUtil.isSupported();
        if (hasStatusBar() && enabled) {
            statusBarHelper = new ImmersiveStatusBarUtil(this);
            statusBarHelper.apply(true, this);
        }
        // As in the other overloads, the status bar is applied before the view is attached and the
        // keyboard mode is read only afterwards.
        super.setContentView(view, param);
        if (hasStatusBar() && enabled) {
            softInputMode = getWindow().getAttributes().softInputMode;
            if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == 0) {
                addContentResizeListener();
            }
        }
    }

    @Override
    public void setContentView(View view) {
        boolean enabled = ImmersiveStatusBarUtil.isSupported();
        if (hasStatusBar() && enabled) {
            statusBarHelper = new ImmersiveStatusBarUtil(this);
            statusBarHelper.apply(true, this);
        }
        super.setContentView(view);
        if (hasStatusBar() && enabled) {
            softInputMode = getWindow().getAttributes().softInputMode;
            if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    == 0) {
                addContentResizeListener();
            }
        }
    }

    @Override
    public boolean hasStatusBar() {
        // Always true here. A subclass that returns false skips the status bar helper and the
        // resize listener in every setContentView overload.
        return true;
    }

    @Override
    public ImmersiveStatusBarUtil getStatusBarInfo() {
        return statusBarHelper;
    }
}
