/*
 * A horizontal scroll view that builds its own horizontal container and lays added item views in
 * one row, separated by a configurable pixel spacing. Every constructor funnels into initView.
 * initView lets subclasses hook in through onInit, reads the item spacing from XML, turns off
 * over-scroll and the scrollbar, and adds the container so it fills the viewport. The container
 * reports size changes back through onSizeChanged2, which resets its touch delegate from the
 * children's current bounds.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;

/**
 * 水平滑动条
 *
 */
public class HorizontalScrollbar extends WatchableHorizontalScrollView implements SizeWatchedLinearLayout.OnSizeChangedListener {
    /**
     * 项目展示的容器布局
     */
    protected SizeWatchedLinearLayout container;

    /**
     * 项目间距 单位px
     */
    private int itemSpace;

    public HorizontalScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public HorizontalScrollbar(Context context) {
        super(context);
        // Code-created instances pass no attributes, so itemSpace stays 0 unless onInit or
        // setItemSpace changes it.
        initView(null);
    }

    public HorizontalScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScrollbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * 初始化视图
     */
    protected void initView(AttributeSet attrs) {
        // onInit runs before applyAttributes and before the container exists, so an override must
        // not touch container.
        onInit();
        applyAttributes(attrs);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport, a row narrower than the view is stretched to the viewport width
        // instead of keeping its measured width.
        setFillViewport(true);

        container = new SizeWatchedLinearLayout(getContext());
        container.setOnSizeChangedListener(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        //container指定最终的布局样式
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);
    }

    protected void onInit(){
        // 子类实现
    }

    protected void applyAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleables.Styleable.HorizontalScrollbar);
            if (ta != null) {
                // The current itemSpace, 0 unless a subclass set it in onInit, is the fallback
                // when the attribute is absent.
                itemSpace = ta.getDimensionPixelSize(0, itemSpace);
                ta.recycle();
            }
        }
    }

    /**
     * 添加一项
     */
    public void addItem(View items) {
        LinearLayout.LayoutParams layoutParams;
        ViewGroup.LayoutParams params = items.getLayoutParams();
        // Existing LinearLayout params are reused and modified in place. Any other type is
        // replaced by fresh WRAP_CONTENT params, dropping its margins.
        if (params instanceof LinearLayout.LayoutParams) {
            layoutParams = (LinearLayout.LayoutParams) params;
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Only items after the first get the spacing as their left margin; for example, with
        // itemSpace 10, three items get left margins 0, 10 and 10. The first item keeps its own
        // left margin.
        if (container.getChildCount() > 0) {
            layoutParams.leftMargin = itemSpace;
        }
        container.addView(items, layoutParams);
    }

    @Override
    public void onSizeChanged2(int width, int height, int oldWidth, int oldHeight) {
        // Called by the container when its size changes. With no children, nothing is set and any
        // earlier delegate stays.
        int childCount = container.getChildCount();
        if (childCount > 0) {
            int containerHeight = container.getHeight();
            for (int i = 0; i < childCount; i++) {
                View view = container.getChildAt(i);
                int l = view.getLeft();
                int r = view.getRight();
                // A child's touch area is extended to the container's full height over its own
                // horizontal span; it is computed from current bounds, so it is valid only after
                // layout. The container holds only one TouchDelegate, so each child's replaces the
                // one before and the last child keeps its larger area.
                TouchDelegate delegate = new TouchDelegate(new Rect(l, 0, r, containerHeight), view);
                container.setTouchDelegate(delegate);
            }
        }
    }

    /**
     * 设置项目之间的间隔
     */
    public void setItemSpace(int spacing) {
        // An equal value returns early, so no children are touched and no layout is requested.
        if (spacing != itemSpace) {
            itemSpace = spacing;
            updateItemMargins();
        }
    }

    /**
     * 更新添加项目之间的间距
     */
    private void updateItemMargins() {
        int childCount = container.getChildCount();
        // Starting at index 1 mirrors addItem and leaves the first child's left margin alone.
        // setLayoutParams requests a new layout with the changed margin.
        for (int i = 1; i < childCount; i++) {
            View child = container.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = itemSpace;
                child.setLayoutParams(lp);
            }
        }
    }

}
