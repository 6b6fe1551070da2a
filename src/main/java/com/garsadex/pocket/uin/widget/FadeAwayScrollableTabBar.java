/*
 * Wraps a ScrollableTabBar in the fading scrollbar container and forwards tab setup and selection
 * calls to it. createScrollbar builds the bar and keeps it in tabBar. getScrollbar is overridden
 * to return that field, so inherited code and the forwarding methods here all reach the same tab
 * bar.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 渐隐的{@link ScrollableTabBar}。
 */
public class FadeAwayScrollableTabBar extends FadeAwaySelectableHorizontalScrollbar {
	
	private ScrollableTabBar tabBar;

    public FadeAwayScrollableTabBar(Context context) {
        super(context);
    }

    public FadeAwayScrollableTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeAwayScrollableTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FadeAwayScrollableTabBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    
    // region 委托 ScrollableTabBar
    
	public void addTab(String text) {
    	((ScrollableTabBar) getScrollbar()).addTextTab(text);
	}
    
    @Override
    protected HorizontalScrollbar createScrollbar() {
    	// This replaces the parent's createScrollbar, so the parent's own bar field is never set
    	// for this class.
    	tabBar = new ScrollableTabBar(context);
    	return tabBar;
    }
    
    public void setItemBackgroundResource(int res) {
    	((ScrollableTabBar) getScrollbar()).setItemBackgroundResource(res);
    }
    
    public void setItemHeight(int itemHeightPx) {
    	((ScrollableTabBar) getScrollbar()).setItemHeight(itemHeightPx);
    }
    
    public void setAtLeastSelectOne(boolean isAtLeastSelectOne) {
    	((ScrollableTabBar) getScrollbar()).setAtLeastSelectOne(isAtLeastSelectOne);
    }
    
    public void setSelectedIndex(int index) {
    	// Uses the field directly, which is null until createScrollbar has run.
    	tabBar.setSelectedIndex(index);
    }
    
    public void setOnSelectChangedListener(SelectableHorizontalScrollbar.SelectChangedListener listener) {
    	((ScrollableTabBar) getScrollbar()).setOnSelectChangedListener(listener);
    }
    
    @Override
    protected HorizontalScrollbar getScrollbar() {
    	// Returning tabBar instead of the parent's unset field keeps the inherited delegating
    	// methods working on the tab bar.
    	return tabBar;
    }
    
    // endregion
}
