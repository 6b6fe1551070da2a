/*
 * A form row that pairs a label with an EditText, an optional description, and two pairs of
 * divider images above and below. initViews looks up every child from the inherited contentView.
 * parseAttributes then writes XML attribute values into those children, so it depends on initViews
 * having run first. The state callbacks only switch which top or bottom divider is shown, and
 * onShow and onHide also reset the divider height. Most public setters forward straight to the
 * label or the EditText.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

/**
 * 输入行组件
 * <p>
 * 可输入字符输入，如单行文本、多行文本、数字以及复杂数据
 *
 */
public class EditFieldView extends BaseWorkflowFieldView {

	/**
	 * Each edge has two image views. The plain ones get their height from attributes or from
	 * R.dimen.public_height_line, while the 2 variants are only shown or hidden.
	 */
	protected ImageView topLineView;
	protected ImageView topLine2View;
	protected ImageView bottomLineView;
	protected ImageView bottomLine2View;

	protected TextView labelView;
	protected EditText valueView;

	public EditFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentView() {
		return R.layout.view_editfield;
	}

	@Override
	protected void initViews() {
		labelView = (TextView) contentView.findViewById(R.id.et_field_label);
		valueView = (EditText) contentView.findViewById(R.id.et_field_value);
		descView = (TextView) contentView.findViewById(R.id.et_field_desc);
		topLineView = (ImageView) contentView.findViewById(R.id.iv_top_line);
		bottomLineView = (ImageView) contentView
				.findViewById(R.id.iv_bottom_line);
		topLine2View = (ImageView) contentView.findViewById(R.id.iv_top_line2);
		bottomLine2View = (ImageView) contentView
				.findViewById(R.id.iv_bottom_line2);
	}

	/**
	 * Switches the top edge to the main line: hides the alternate one and forces the main line to
	 * the shared line height, replacing any height read from attributes.
	 */
	@Override
	public void onShow() {
		if (topLine2View != null)
			topLine2View.setVisibility(View.GONE);
		if (topLineView != null) {
			ViewGroup.LayoutParams params = topLineView.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(
					R.dimen.public_height_line);
			topLineView.setLayoutParams(params);

			topLineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reverse of onShow's visibility, showing the alternate top line; no height is changed.
	 */
	@Override
	public void onReset() {
		if (topLine2View != null)
			topLine2View.setVisibility(View.VISIBLE);
		if (topLineView != null)
			topLineView.setVisibility(View.GONE);
	}

	@Override
	public void onHide() {
		if (bottomLine2View != null)
			bottomLine2View.setVisibility(View.GONE);
		if (bottomLineView != null) {
			ViewGroup.LayoutParams params = bottomLineView.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(
					R.dimen.public_height_line);
			bottomLineView.setLayoutParams(params);

			bottomLineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides both bottom dividers, so the row has no bottom edge until onHide, onSave or
	 * setLastItemStyle shows one.
	 */
	@Override
	public void onLoad() {
		if (bottomLine2View != null)
			bottomLine2View.setVisibility(View.GONE);
		if (bottomLineView != null)
			bottomLineView.setVisibility(View.GONE);
	}

	@Override
	public void onValidate() {
		if (topLine2View != null)
			topLine2View.setVisibility(View.GONE);
		if (topLineView != null)
			topLineView.setVisibility(View.GONE);
	}

	@Override
	public void onSave() {
		if (bottomLine2View != null)
			bottomLine2View.setVisibility(View.VISIBLE);
		if (bottomLineView != null)
			bottomLineView.setVisibility(View.GONE);
	}

	/**
	 * Attributes are read by raw index into the EditFieldView styleable. Each resource id is
	 * applied only when it is greater than 0, and the default 0 means not set.
	 */
	@Override
	protected void parseAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				Styleables.Styleable.EditFieldView);

		int targetLabelId = typedArray.getResourceId(1, 0);
		if (targetLabelId > 0)
			labelView.setText(targetLabelId);

		int targetValueId = typedArray.getResourceId(2, 0);
		if (targetValueId > 0)
			valueView.setText(targetValueId);

		// The int goes straight to setVisibility, so the attribute must hold a View visibility
		// constant; the default 0 is View.VISIBLE.
		int targetDescVisible = typedArray.getInt(0, 0);
		descView.setVisibility(targetDescVisible);
		int targetDescStrId = typedArray.getResourceId(3, 0);
		if (targetDescStrId > 0) {
			descView.setText(targetDescStrId);
		}

		// 输入提示
		int hintId = typedArray.getResourceId(6, 0);
		if (hintId > 0) {
			valueView.setHint(hintId);
		}

		// 可输入最大字数
		int maxEms = typedArray.getInt(7, -1);
		// -1 means unset. An explicit 0 still installs LengthFilter(0), which rejects every typed
		// character, and the new array replaces any filters already on the EditText.
		if (maxEms > -1) {
			valueView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxEms) });
		}

		// 不透明颜色为负数，按是否设置了该属性判断
		int hintColor = typedArray.getColor(8, -1);
		if (typedArray.hasValue(8)) {
			valueView.setHintTextColor(hintColor);
		}

		// With no attribute the height becomes 0, so the top line takes no space until onShow or
		// setTopLineHeight sets a height.
		int topLineHeight = typedArray.getDimensionPixelSize(4, 0);
		ViewGroup.LayoutParams topParams = topLineView.getLayoutParams();
		topParams.height = topLineHeight;
		topLineView.setLayoutParams(topParams);

		int bottomLineHeight = typedArray.getDimensionPixelSize(5, 0);
		ViewGroup.LayoutParams bottomParams = bottomLineView.getLayoutParams();
		bottomParams.height = bottomLineHeight;
		bottomLineView.setLayoutParams(bottomParams);

		typedArray.recycle();
	}

	/**
	 * Clears focus only on the EditText and does not call super.
	 */
	@Override
	public void clearFocus() {
		valueView.clearFocus();
	}

	public void setFieldValueInputType(int type) {
		if (valueView != null) {
			valueView.setInputType(type);
		}
	}

	/**
	 * 设置左侧标签
	 *
	 * @param resId
	 */
	public void setTextItemLabel(int resId) {
		labelView.setText(resId);
	}

	/**
	 * 设置编辑框的值
	 *
	 * @param resId
	 */
	public void setTextItemValue(int resId) {
		valueView.setText(resId);
	}

	/**
	 * 设置左侧标签
	 *
	 * @param text
	 */
	public void setTextItemLabel(String text) {
		labelView.setText(text);
	}

	/**
	 * 获取编辑框的值
	 *
	 * @return
	 */
	public CharSequence getTextItemValue() {
		return valueView.getText();
	}

	/**
	 * 设置编辑框的值
	 *
	 * @param text
	 */
	public void setTextItemValue(String text) {
		valueView.setText(text);

		// Puts the cursor after the new text, e.g. "abc" gives selection 3; null leaves it at 0.
		int position = 0;
		if (text != null) {
			position = text.length();
		}
		valueView.setSelection(position);
	}

	/**
	 * 设置字符过滤器
	 *
	 * @param filters
	 */
	public void setFilters(InputFilter[] filters) {
		valueView.setFilters(filters);
	}

	/**
	 * 设置监听
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// The listener is attached to the EditText rather than to this view, so it fires when the
		// input field gains or loses focus.
		valueView.setOnFocusChangeListener(listener);
	}

	public TextView getTextView() {
		return labelView;
	}

	public EditText getEditText() {
		return valueView;
	}

	/**
	 * Sets the top line's height.
	 */
	public void setTopLineHeight(int height) {
		// Only the main top line changes; its visibility is left to onShow and the other
		// callbacks.
		ViewGroup.LayoutParams params = topLineView.getLayoutParams();
		params.height = height;
		topLineView.setLayoutParams(params);
	}


	/** Last row of a group: the full bottom line only. */
	public void setLastItemStyle() {
		if (bottomLine2View != null) {
			bottomLine2View.setVisibility(View.GONE);
		}
		if (bottomLineView != null) {
			ViewGroup.LayoutParams params = bottomLineView.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(R.dimen.public_height_line);
			bottomLineView.setLayoutParams(params);
			bottomLineView.setVisibility(View.VISIBLE);
		}
	}
}
