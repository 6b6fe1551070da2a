/*
 * Supplies a SelectableHorizontalScrollbar as the scrollbar of the fading container and exposes
 * its smart-move setting. createScrollbar stores the new bar in selectableBar, and getScrollbar
 * returns that field, which stays null until createScrollbar runs.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在{@link BaseFadeAwayHorizontalScrollbar}的基础上添加可选功能。
 */
public class FadeAwaySelectableHorizontalScrollbar extends BaseFadeAwayHorizontalScrollbar {
	
	private SelectableHorizontalScrollbar selectableBar;
    
    public FadeAwaySelectableHorizontalScrollbar(Context context) {
        super(context);
    }

    public FadeAwaySelectableHorizontalScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeAwaySelectableHorizontalScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FadeAwaySelectableHorizontalScrollbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    
    @Override
    protected HorizontalScrollbar createScrollbar() {
    	selectableBar = new SelectableHorizontalScrollbar(context);
    	return selectableBar;
    }
    
    // region 委托 SelectableHorizontalScrollbar
    
	public void setSmartMove(boolean smartMove) {
		((SelectableHorizontalScrollbar) getScrollbar()).setSmartMove(smartMove);
	}

	@Override
	protected HorizontalScrollbar getScrollbar() {
		// A subclass that replaces createScrollbar leaves selectableBar null, so it overrides this
		// too, as FadeAwayScrollableTabBar does.
		return selectableBar;
	}
    
    // endregion
}
