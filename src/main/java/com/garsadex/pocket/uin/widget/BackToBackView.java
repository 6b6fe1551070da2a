/*
 * Shows two TextViews side by side: a left label and right content, each with its own color and
 * pixel text size. The left one can have a fixed width, and a gap is set before the right one.
 * assignDefaultXml sets gray colors, sizes taken from dimension resources and a zero gap.
 * assignXml overrides these from XML, and xmlTakeEffects pushes the values onto the views, so
 * initLayout must have bound both views first. The public setters can change any value afterwards.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 背靠背文本自定义view
 */
public class BackToBackView extends DiyWidget {
	private TextView titleView;
	private TextView contentView;

	private Integer backOneWidth;// 左侧文本的宽度，未设置时为null
	private int backOneColor;
	private int backTwoColor;
	private int backOneTxtSize;
	private int backTwoTxtSize;
	private int gap;

	private String backOneText;
	private String backTwoText;

	public BackToBackView(Context c) {
		super(c);
	}

	public BackToBackView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public BackToBackView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_back_to_back;
	}

	@Override
	protected void initLayout(View root) {
		super.initLayout(root);
		titleView = (TextView) root.findViewById(R.id.tv_title);
		contentView = (TextView) root.findViewById(R.id.tv_content);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();

		// Both texts default to the same opaque gray, with full alpha in the top byte.
		backOneColor = backTwoColor = 0xff666666;
		Resources resources = getResources();
		backOneTxtSize = resources.getDimensionPixelSize(R.dimen.b2b_back_one_txt_size_default);
		backTwoTxtSize = resources.getDimensionPixelSize(R.dimen.b2b_back_two_txt_size_default);
		gap = 0;
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);

		// 获得自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.BackToBackView);
		if (ta != null) {
			// one
			int backOneWidthPx = ta.getDimensionPixelSize(0, -1);
			if (backOneWidthPx != -1) {
				backOneWidth = backOneWidthPx;
			}
			backOneColor = ta.getColor(1, backOneColor);
			backTwoColor = ta.getColor(2, backTwoColor);
			backOneTxtSize = ta.getDimensionPixelSize(3,
					backOneTxtSize);
			backTwoTxtSize = ta.getDimensionPixelSize(4,
					backTwoTxtSize);
			gap = ta.getDimensionPixelSize(5, gap);
			// Missing text attributes yield null, which xmlTakeEffects skips so the layout's text
			// stays.
			backOneText = ta.getString(6);
			backTwoText = ta.getString(7);
			ta.recycle();
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();

		// Colors, sizes and gap always hold values and are always applied; the width and the two
		// texts are applied only when given.
		if (backOneWidth != null) {
			setBackOneWidth(backOneWidth);
		}

		setBackOneColor(backOneColor);

		setBackOneTxtSize(backOneTxtSize);

		setBackTwoColor(backTwoColor);

		setBackTwoTxtSize(backTwoTxtSize);

		setGap(gap);

		if (backOneText != null) {
			setBackOne(backOneText);
		}
		if (backTwoText != null) {
			setBackTwo(backTwoText);
		}
	}

	public void setBackOneWidth(int backOneWidth) {
		// Reuses the existing params so their other fields, such as weight and margins, survive.
		// New params, with wrap_content height, are built only when the view has none.
		LinearLayout.LayoutParams backOneLp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		if (backOneLp == null) {
			backOneLp = new LinearLayout.LayoutParams(backOneWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		backOneLp.width = backOneWidth;
		titleView.setLayoutParams(backOneLp);
	}

	public void setBackOneColor(int backOneColor) {
		titleView.setTextColor(backOneColor);
	}

	public void setBackTwoColor(int backTwoColor) {
		contentView.setTextColor(backTwoColor);
	}

	public void setBackOneTxtSize(int backOneTxtSize) {
		// Sizes are raw pixels, matching the getDimensionPixelSize reads in assignXml, so no extra
		// density scaling happens.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, backOneTxtSize);
	}

	public void setBackTwoTxtSize(int backTwoTxtSize) {
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, backTwoTxtSize);
	}

	public void setGap(int gap) {
		// The field is kept in step, but the margin set on contentView below is what takes effect
		// on screen.
		this.gap = gap;

		LinearLayout.LayoutParams backTwoLp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		if (backTwoLp == null) {
			backTwoLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// The gap becomes the right text's left margin. For example, a gap of 16 px places it 16
		// px after the left text.
		backTwoLp.leftMargin = gap;
		contentView.setLayoutParams(backTwoLp);
	}

	public void setBackOne(String str) {
		titleView.setText(str);
	}

	public void setBackTwo(String str) {
		contentView.setText(str);
	}
}
