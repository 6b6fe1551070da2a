package com.garsadex.pocket.ui.common.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a picture header: pulling down at the top stretches the picture (zoom), it
 * springs back on release; with parallax the picture scrolls at half speed. The header view lies
 * over the picture, the content below it.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private static final float FRICTION = 2.0f;

    private final LinearLayout root;
    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private ImageView zoomView;
    private View headerView;
    private boolean zoomEnabled = true;
    private boolean parallax = true;
    private int headerHeight;
    private float lastY = -1;
    private boolean zooming;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        root.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setFillViewport(true);
        addView(root, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(ImageView view) {
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        zoomView = view;
        if (view != null) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            headerContainer.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            headerContainer.addView(view);
        }
    }

    public void setScrollContentView(View view) {
        contentContainer.removeAllViews();
        if (view != null) {
            contentContainer.addView(view);
        }
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomEnabled && zoomView != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                if (getScrollY() == 0 && (dy > 0 || zooming)) {
                    if (headerHeight == 0) {
                        headerHeight = headerContainer.getHeight();
                    }
                    zooming = true;
                    setHeaderHeight(Math.max(headerHeight, headerHeight + (int) (dy / FRICTION)));
                    return true;
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (zooming) {
                    zooming = false;
                    setHeaderHeight(headerHeight);
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallax && zoomView != null) {
            zoomView.setTranslationY(t / 2f);
        }
    }
}
