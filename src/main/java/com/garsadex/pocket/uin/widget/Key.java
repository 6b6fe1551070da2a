/*
 * Key is a keyboard button view that carries an integer key code, set from the Key styleable in
 * layout XML or through setCode, which Keyboard reports to its listener when the key is clicked.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;

public class Key extends TextOrImageView {

	private int code;
	
	public Key(Context context) {
		super(context);
	}

	public Key(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Key(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public Key(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		code = 0;
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, Styleables.Styleable.Key);
			if (t != null) {
				// Index 0 of the Key styleable holds the code; passing the current value as the
				// default keeps the 0 set in assignDefaultXml when the attribute is absent.
				code = t.getInt(0, code);
				t.recycle();
			}
		}
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

}
