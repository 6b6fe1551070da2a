/*
 * Inflates a layout with an icon and a title into this LinearLayout and offers chainable setters
 * for title, icon and background. The attribute constructor inflates first and then applies the
 * styleable values, since the setters act on the views found during inflation.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class BottomFloatView extends LinearLayout {

	private View rootView;
	private ImageView icon;
	private TextView title;

	public BottomFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.BottomFloatView);
			// Indices 0, 1 and 2 are read as title, icon and background; an empty title or a
			// resource id of 0 leaves the layout's default.
			String title = a.getString(0);
			int icon = a.getResourceId(1, 0);
			int bg = a.getResourceId(2, 0);

			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
			}

			if (icon != 0) {
				setIconRes(icon);
			}

			if (bg != 0) {
				setBackgroundRes(bg);
			}
		}
	}

	public BottomFloatView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this as root attaches the layout under this view and returns this view,
		// so setBackgroundRes colours the whole component.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_bottom_float, this);
		icon = (ImageView) rootView.findViewById(R.id.iv_icon);
		title = (TextView) rootView.findViewById(R.id.tv_title);
	}

	public BottomFloatView setTitle(String text) {
		if (title != null) {
			title.setText(text);
		}
		return this;
	}

	public BottomFloatView setTitleRes(int res) {
		if (title != null) {
			title.setText(res);
		}
		return this;
	}

	public BottomFloatView setIconRes(int res) {
		if (icon != null) {
			icon.setImageResource(res);
		}
		return this;
	}

	public BottomFloatView setBackgroundRes(int res) {
		if (rootView != null) {
			rootView.setBackgroundResource(res);
		}
		return this;
	}
}
