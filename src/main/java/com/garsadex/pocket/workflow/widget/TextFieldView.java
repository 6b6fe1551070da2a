package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

/**
 * 文本显示行组件: a label on the left, a value on the right and an optional arrow icon, with a
 * top line and a full or indented bottom line so that rows can be stacked into a group.
 * In XML, android:text gives the label and android:hint the value's hint.
 */
public class TextFieldView extends BaseWorkflowFieldView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	protected TextView labelView;
	protected TextView valueView;
	protected ImageView rightIconView;
	protected View topLineView;
	protected View bottomLineView;
	protected View bottomIndentLineView;

	public TextFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentView() {
		return R.layout.view_textfield;
	}

	@Override
	protected void initViews() {
		labelView = (TextView) contentView.findViewById(R.id.tv_field_label);
		valueView = (TextView) contentView.findViewById(R.id.tv_field_value);
		descView = (TextView) contentView.findViewById(R.id.tv_field_desc);
		rightIconView = (ImageView) contentView.findViewById(R.id.iv_field_right);
		topLineView = contentView.findViewById(R.id.iv_top_line);
		bottomLineView = contentView.findViewById(R.id.iv_bottom_line);
		bottomIndentLineView = contentView.findViewById(R.id.iv_bottom_line2);
	}

	@Override
	protected void parseAttributes(AttributeSet attrs) {
		int labelId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
		if (labelId != 0) {
			setTextItemLabel(labelId);
		} else if (attrs.getAttributeValue(ANDROID_NS, "text") != null) {
			setTextItemLabel(attrs.getAttributeValue(ANDROID_NS, "text"));
		}
		int hintId = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
		if (hintId != 0 && valueView != null) {
			valueView.setHint(hintId);
		} else if (attrs.getAttributeValue(ANDROID_NS, "hint") != null && valueView != null) {
			valueView.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
		}
	}

	public void setTextItemLabel(int resId) {
		labelView.setText(resId);
	}

	public void setTextItemLabel(CharSequence label) {
		labelView.setText(label);
	}

	public void setTextItemValue(int resId) {
		valueView.setText(resId);
	}

	public void setTextItemValue(CharSequence value) {
		valueView.setText(value);
	}

	public CharSequence getTextItemValue() {
		return valueView.getText();
	}

	public TextView getTextItemTextView() {
		return valueView;
	}

	public TextView getItemLabelTextView() {
		return labelView;
	}

	public TextView getTextNameTextView() {
		return labelView;
	}

	public void setTextItemLabelColor(int color) {
		labelView.setTextColor(color);
	}

	public void setTextItemValueColor(int color) {
		valueView.setTextColor(color);
	}

	public void setTextItemLabelSize(int unit, float size) {
		labelView.setTextSize(unit, size);
	}

	public void setTextItemValueSize(int unit, float size) {
		valueView.setTextSize(unit, size);
	}

	/** Size in sp. */
	public void setLabelTextSize(float size) {
		labelView.setTextSize(size);
	}

	/** Sets label and value to one size. */
	public void setItemTextSize(int unit, float size) {
		labelView.setTextSize(unit, size);
		valueView.setTextSize(unit, size);
	}

	/** Sets label and value to one size, in sp. */
	public void setItemTextSize(float size) {
		labelView.setTextSize(size);
		valueView.setTextSize(size);
	}

	/** Shows or hides the icon at the right end; a resId of 0 keeps the current picture. */
	public void showRightIcon(boolean show, int resId) {
		if (rightIconView == null) {
			return;
		}
		if (show && resId != 0) {
			rightIconView.setImageResource(resId);
		}
		rightIconView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Puts drawables (resource ids, 0 for none) around the value text. */
	public void setCompoundDrawables(int left, int top, int right, int bottom) {
		valueView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	private void showLines(boolean top, boolean bottom, boolean indent) {
		if (topLineView != null) {
			topLineView.setVisibility(top ? View.VISIBLE : View.GONE);
		}
		if (bottomLineView != null) {
			bottomLineView.setVisibility(bottom ? View.VISIBLE : View.GONE);
		}
		if (bottomIndentLineView != null) {
			bottomIndentLineView.setVisibility(indent ? View.VISIBLE : View.GONE);
		}
	}

	/** Hides every line. */
	public void resetDividers() {
		showLines(false, false, false);
	}

	public void showFullDivider() {
		if (bottomLineView != null) {
			bottomLineView.setVisibility(View.VISIBLE);
		}
		if (bottomIndentLineView != null) {
			bottomIndentLineView.setVisibility(View.GONE);
		}
	}

	public void showIndentDivider() {
		if (bottomIndentLineView != null) {
			bottomIndentLineView.setVisibility(View.VISIBLE);
		}
		if (bottomLineView != null) {
			bottomLineView.setVisibility(View.GONE);
		}
	}

	/** First row of a group: line on top, indented line below. */
	public void setAsFirstItem() {
		showLines(true, false, true);
	}

	/** Last row of a group: full line below only. */
	public void setAsLastItem() {
		showLines(false, true, false);
	}

	/** A row standing alone: full lines above and below. */
	public void setAsOnlyItem() {
		showLines(true, true, false);
	}

	/** Row inside a group: indented line below only. */
	public void setMiddleItemStyle() {
		showLines(false, false, true);
	}
}
