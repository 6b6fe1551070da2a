/*
 * Frame layout that infers soft-keyboard visibility from the bottom coordinate passed to onLayout
 * and reports state codes to a listener. The first layout sets a baseline at 80% of the bottom and
 * reports -1; later layouts raise the baseline to the largest bottom seen. A bottom below the
 * baseline reports -3, and a bottom back at the baseline reports -2 once.
 */
package com.garsadex.pocket.login.activity;

import android.widget.FrameLayout;

public class KeyboardLayout extends FrameLayout
{
	public static interface OnKeyboardStateListener
	{
		/** 状态代码：-1=初始化完毕，尚未知软件盘状态；-2=软件盘收起；-3=软件盘弹起*/
		public void onKeyboardState(int state);
	}
	
	private OnKeyboardStateListener listener;
	private boolean initialized;
	private boolean keyboardVisible;
	private int keyboardHeight;
	private int baseHeight;
	
	protected KeyboardLayout()
	{
		super(null);
	}
	
	public int getKeyboardHeight()
	{
	    return keyboardHeight;
	}
	public void setOnKeyboardStateChangedListener(OnKeyboardStateListener lis)
	{
	    listener = lis;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		if (!initialized)
		{
			initialized = true;
			// Example: a first bottom of 1000 gives a baseline of 800; the next layout at 1000
			// raises it to 1000.
			baseHeight = b * 8 / 10;			
			if (listener != null) listener.onKeyboardState(-1);
		}
		else
		{
			baseHeight = baseHeight < b ? b : baseHeight;
		}
		
		// 布局高度低于基准高度时视为软键盘弹起
		if (initialized && baseHeight > b)
		{
			keyboardVisible = true;
			if (listener != null) listener.onKeyboardState(-3);
		}
		
		// Needs an exact match, so -2 is sent only when the bottom returns exactly to the largest
		// height seen.
		if (initialized && keyboardVisible && baseHeight == b)
		{
			keyboardVisible = false;
			if (listener != null) listener.onKeyboardState(-2);
		}
	}
	
}
