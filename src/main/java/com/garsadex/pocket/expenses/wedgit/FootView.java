/*
 * A footer row that inflates its layout into itself and keeps the text label and root layout. When
 * XML attributes are given they set the background colour, row height, text colour, text size and
 * text. Public setters change the text, colours and background later, and hideLine removes the
 * divider when the layout has one.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class FootView extends LinearLayout {
	private View contentView;
	private TextView valueText;
	private LinearLayout rootLayout;

	public FootView(Context context) {
		super(context);
		initViews(context);
	}

	public FootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		// Attributes are applied after inflation because they write to rootLayout and valueText;
		// the one-argument constructor keeps the layout's own values.
		applyAttributes(context, attrs);
	}

	public FootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		applyAttributes(context, attrs);
	}

	private void initViews(Context context) {
		// With a root and no attach flag, inflate adds the layout to this view and returns this
		// view, so contentView is the FootView itself.
		contentView = LayoutInflater.from(context).inflate(R.layout.foot_expenses_type, this);

		valueText = (TextView) findViewById(R.id.add_content);

		rootLayout = (LinearLayout) findViewById(R.id.root_ll);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		if (context == null) {
			return;
		}

		// The code reads index 0 as background colour, 1 as text colour, 2 as text size, 3 as text
		// and 4 as height.
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.FootView);

		int bgColor = ta.getColor(0,
				context.getResources().getColor(
						R.color.expenses_type_add_bg));
		rootLayout.setBackgroundColor(bgColor);

		// 高度
		float height = ta.getDimension(
				4, 54f);
		// The cast needs root_ll to sit directly in a LinearLayout; the height is set on the
		// params in the constructor, before the first layout pass.
		LinearLayout.LayoutParams lpagent = (LinearLayout.LayoutParams) rootLayout
				.getLayoutParams();
		lpagent.height = (int) height;

		// content文字颜色
		int resId = R.color.expenses_type_add_txt;
		int valueTextcolor = ta.getColor(
				1,
				context.getResources().getColor(resId));
		valueText.setTextColor(valueTextcolor);

		// content文字大小
		float fontSize = ta.getDimension(
				2, 17f);
		valueText.setTextColor(valueTextcolor);
		// Applied in pixels; the fallback is 17 px.
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// An unset attribute gives null, which leaves the label empty.
		valueText.setText(ta
				.getText(3));
		// Must come after the last read from ta.
		ta.recycle();
	}

	/*********************************************************
	 * Public API
	 ************************************************************/

	// value---------------------------------------------------------
	/**
	 * 设置Value文字
	 */
	public void setValue(String v) {
		valueText.setText(v);
	}

	/**
	 * 设置Value文字颜色
	 * 
	 * @param color
	 */
	public void setValueColor(String color) {
		// Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException on
		// text it does not know.
		valueText.setTextColor(Color.parseColor(color));
	}

	/**
	 * 设置Value文字颜色
	 * 
	 * @param resColor
	 */
	public void setValueColor(int resColor) {
		// Takes a colour resource id, not a colour value.
		valueText.setTextColor(getResources().getColor(resColor));
	}

	/**
	 * 设置Value文字大小
	 */
	public void setValueSize(float size) {
		// The size is in pixels, unlike the one-argument TextView.setTextSize, which uses sp.
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * 隐藏分割线
	 */
	public void hideLine() {
		// Does nothing when the layout has no iv_line view.
		View viewLine = contentView.findViewById(R.id.iv_line);
		if (viewLine != null) {
			viewLine.setVisibility(View.GONE);
		}
	}
	
	// 背景色-------------------------------------------------
	/**
	 * 设置背景色
	 * 
	 * @param bgcolor
	 */
	public void setBg(String bgcolor) {
		rootLayout.setBackgroundColor(Color.parseColor(bgcolor));
	}

	/**
	 * 设置背景图
	 * 
	 * @param resid
	 */
	public void setBg(int resid) {
		rootLayout.setBackgroundResource(resid);
	}

}
