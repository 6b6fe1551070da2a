/*
 * A ScrollView that keeps the standard scrolling and intercept behaviour and adds a setter for a
 * touch-direction listener.
 */
package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomTouchScrollView extends ScrollView {

	private int touchDirThreshold = 2;

	public CustomTouchScrollView(Context context) {
		super(context);
	}

	public CustomTouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTouchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception is passed to ScrollView unchanged.
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnTouchDirChangeListener(OnTouchDirChangeListener listener) {
		// The listener is only stored here.
		this.touchDirListener = listener;
	}
	
	
	
	private OnTouchDirChangeListener touchDirListener;
	public static interface OnTouchDirChangeListener {
		
	} 

}
