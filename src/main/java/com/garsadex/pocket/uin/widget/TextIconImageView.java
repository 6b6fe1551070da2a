/*
 * Layers a bold white TextView, centred, over an IconImageView that fills the frame. Each
 * constructor builds both children with the attributes and style it received. It adds the icon
 * first, so the text is drawn over it. When attributes exist, it reads the text size before
 * layoutText applies it.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 带文本图标视图
 */
public class TextIconImageView extends FrameLayout {

	private IconImageView iconImage;
	private TextView textView;
	/**
	 * In pixels; stays 0 when built without attributes, which makes layoutText fall back to the
	 * resource size.
	 */
	private int textSize;

	public TextIconImageView(Context context) {
		super(context);
		initView(context);
	}

	public TextIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewWithAttrs(context, attrs);
	}

	public TextIconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewWithStyle(context, attrs, defStyle);
	}

	private void initView(Context context) {
		iconImage = new IconImageView(context);
		layoutIcon();
		textView = new TextView(context);
		layoutText();
	}

	private void initViewWithAttrs(Context context, AttributeSet attrs) {
		iconImage = new IconImageView(context, attrs);
		layoutIcon();
		// The TextView receives the frame's own attributes, so XML text attributes reach it,
		// though layoutText then overwrites its size and colour.
		textView = new TextView(context, attrs);
		// Must run before layoutText, which reads textSize.
		readAttributes(attrs);
		layoutText();
	}

	private void initViewWithStyle(Context context, AttributeSet attrs, int defStyle) {
		iconImage = new IconImageView(context, attrs, defStyle);
		layoutIcon();
		textView = new TextView(context, attrs, defStyle);
		readAttributes(attrs);
		layoutText();
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.Styleable.TextIconImageView);
		// Falls back to the resource size when the attribute is missing.
		this.textSize = array.getDimensionPixelSize(0,
				getResources().getDimensionPixelSize(R.dimen.pw_shift_icon_txt_size));
		array.recycle();
	}

	private void layoutIcon() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		iconImage.setLayoutParams(lp);
		addView(iconImage);
	}

	private void layoutText() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		textView.setLayoutParams(lp);
		textView.setTextColor(getResources().getColor(android.R.color.white));
		// A size of 0, whether from the one-argument constructor or an explicit 0 in XML, falls
		// back to the resource size.
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.pw_shift_icon_txt_size));
		}
		// Fake bold thickens strokes through the paint rather than switching to a bold typeface.
		textView.getPaint().setFakeBoldText(true);

		// Added after the icon, so it is drawn on top.
		addView(textView);
	}

	/**
	 * 设置内部图标的背景颜色
	 * 
	 * @param color
	 */
	public void setSolidShapeColor(String color) {
		// The colour string is passed unchanged to the icon.
		iconImage.setSolidShapeColor(color);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
