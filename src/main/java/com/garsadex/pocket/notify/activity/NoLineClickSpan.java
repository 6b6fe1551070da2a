/*
 * A ClickableSpan that colors its text without drawing an underline and forwards clicks, together
 * with its key and data, to an ItemActionListener. The constructor chosen decides the color: an
 * int color, a hex string, or a built-in default.
 */
package com.garsadex.pocket.notify.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 无下划线点击事件
 */
public class NoLineClickSpan extends ClickableSpan {
	private String key;
	private Object data;
	private ItemActionListener listener;
	private String colorHex;
	private int fixedColor;
	private boolean useFixedColor;

	public NoLineClickSpan(ItemActionListener l, String k, Object o) {
		key = k;
		data = o;
		listener = l;
	}

	public NoLineClickSpan(ItemActionListener l, String k, Object o, String cHex) {
		key = k;
		data = o;
		listener = l;
		colorHex = cHex;
	}

	public NoLineClickSpan(ItemActionListener l, String k, Object o, int color) {
		key = k;
		listener = l;
        fixedColor = color;
		data = o;
		useFixedColor = true;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if (useFixedColor) {
			ds.setColor(this.fixedColor);
		} else if (TextUtils.isEmpty(colorHex)) {
			ds.setColor(Color.argb(255, 0, 112, 255));
		} else {
			ds.setColor(Color.parseColor(colorHex));
		}
	}

	@Override
	public void onClick(View widget) {
		// With no listener, a click does nothing.
		if (listener != null) {
			listener.onItemAction(widget, key, data);
		}
	}
}
