/*
 * Abstract ViewGroup base with the same once-only setup sequence as DiyView: context, initDatas,
 * assignDefaultXml, assignXml, then xmlTakeEffects. It adds an optional focus-on-touch mode. When
 * the mode is on, a press on the group asks for focus before the event is dispatched to children.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public abstract class DiyViewGroup extends ViewGroup {
	protected Context context;
	private boolean initExeced;
	private boolean focusedWhenTouch;
	
	public DiyViewGroup(Context context) {
		super(context);
		if (!initExeced) {
			initExeced = true;
			init(context, null);
		}
	}
	
	public DiyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initExeced) {
			initExeced = true;
			init(context, attrs);
		}
	}
	
	public DiyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initExeced) {
			initExeced = true;
			init(context, attrs);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DiyViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (!initExeced) {
			initExeced = true;
			init(context, attrs);
		}
	}
	
	/**
	 * Sets both focusable flags, because without focusableInTouchMode a requestFocus call fails
	 * while the device is in touch mode.
	 */
	public void setFocusedWhenTouched(boolean value) {
		focusedWhenTouch = value;
		setFocusable(value);
		setFocusableInTouchMode(value);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (focusedWhenTouch) {
				// Only ACTION_DOWN triggers this, so a gesture requests focus once at its start;
				// requestFocusFromTouch is the fallback when plain requestFocus returns false.
				if (!requestFocus()) {
					requestFocusFromTouch();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		initDatas();
		assignDefaultXml();
		assignXml(attrs);
		xmlTakeEffects();
	}

	protected void initDatas() {
	}
	
	protected void assignDefaultXml() {
	}
	
	protected void assignXml(AttributeSet attrs) {
	}
	
	protected void xmlTakeEffects() {
	}
	

}
