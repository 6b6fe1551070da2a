/*
 * A section header view that shows a single title TextView. Its text comes from the ListSeparator
 * styleable or from setText.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class ListSeparator extends DiyWidget {

	private TextView titleView;
	private String text;
	
	public ListSeparator(Context context) {
		super(context);
	}

	public ListSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListSeparator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public ListSeparator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_list_separator;
	}

	@Override
	protected void initLayout(View layoutView) {
		super.initLayout(layoutView);
		titleView = (TextView) layoutView.findViewById(R.id.tv);
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// A null text means the attribute was absent, so the layout's own title text is kept.
		if (text != null) {
			setText(text);
		}
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, Styleables.Styleable.ListSeparator);
			if (t != null) {
				text = t.getString(0);
				t.recycle();
			}
		}
	}

	public void setText(String text) {
		// Needs initLayout to have run first, since titleView is null before then.
		titleView.setText(text);
	}
	
	public void setText(int textId) {
		titleView.setText(textId);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		titleView.setBackgroundColor(color);
	}

}
