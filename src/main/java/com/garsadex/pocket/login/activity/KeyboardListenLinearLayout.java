/*
 * Layout that infers soft-keyboard visibility from how its bottom edge moves between layouts and
 * reports codes to a listener: -1 on the first layout, -3 when the keyboard appears and -2 when it
 * goes away.
 */
package com.garsadex.pocket.login.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.garsadex.pocket.log.AppLogger;

/**
 * 监听键盘显示与否
 */
public class KeyboardListenLinearLayout extends LinearLayout {
	private KeyboardLayout.OnKeyboardStateListener keyboardListener;
	/** 是否初始化了 */
	private boolean initialized = false;
	/** 记录键盘是否打开 */
	private boolean keyboardShown = false;
	/** 记录屏幕的高度 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int lastHeight;

	public KeyboardListenLinearLayout(Context context) {
		super(context);
		try {
			displayMetrics = context.getResources().getDisplayMetrics();
		} catch (Throwable e) {
			AppLogger.info("KeyboardListenLinearLayout", Log.getStackTraceString(e));
		}
	}

	public KeyboardListenLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			displayMetrics = context.getResources().getDisplayMetrics();
		} catch (Throwable e) {
			AppLogger.info("KeyboardListenLinearLayout", Log.getStackTraceString(e));
		}
	}

	public void setOnKeyboardStateChangedListener(KeyboardLayout.OnKeyboardStateListener listener) {
		this.keyboardListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!initialized) {
			initialized = true;
			lastHeight = b;
			// 第一次定位，通知软键盘关闭
			if (keyboardListener != null) {
				keyboardListener.onKeyboardState(-1);
			}
		} else {
			// lastHeight follows the bottom edge unless it drops by more than 20%, in which case
			// the old value is kept. Example: 1800 then 1000 keeps 1800 (1440 is not below 1000),
			// which reports -3 when 1800 exceeds a fifth of the screen height; a later layout back
			// at 1800 matches and reports -2.
			lastHeight = lastHeight * 0.8 < b ? b : lastHeight;
		}
		// 判断软键盘打开
		if (initialized && (lastHeight > b) && (lastHeight > displayMetrics.heightPixels / 5)) {
			keyboardShown = true;
			if (keyboardListener != null) {
				keyboardListener.onKeyboardState(-3);
			}
		}
		// 判断软键盘关闭
		else if (initialized && keyboardShown && lastHeight == b) {
			keyboardShown = false;
			if (keyboardListener != null) {
				keyboardListener.onKeyboardState(-2);
			}
		}
	}
}
