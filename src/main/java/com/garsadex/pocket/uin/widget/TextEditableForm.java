/*
 * Supplies the left part of an EditableForm: a name TextView. Its size, colour and text start from
 * resource defaults, may be overridden by Form XML attributes, and are applied in xmlTakeEffects.
 * setLeftFixedWidth is overridden with an empty body, so a fixed left width is ignored for this
 * form.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 带左侧文本和右侧可编辑的文本框的表单视图
 */
public class TextEditableForm extends EditableForm {

	private TextView nameText;
	private int nameTextSize;
	private int nameTextColor;
	private String name;

	public TextEditableForm(Context context) {
		super(context);
	}

	public TextEditableForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TextEditableForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextEditableForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setLeftFixedWidth(int width) {
	}

	@Override
	protected Integer makeLeftLayout() {
		return R.layout.view_text_editable_form_left_part;
	}

	@Override
	protected void onLeftLayoutAttach(View leftView) {
		nameText = (TextView) leftView.findViewById(R.id.tv_name);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		final Resources res = getResources();
		nameTextSize = res.getDimensionPixelSize(R.dimen.public_form_left_name_txt_size);
		nameTextColor = res.getColor(R.color.public_form_left_name_txt_color);
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs == null) {
			return;
		}
		// The fields act as fallbacks, so the resource defaults remain unless the XML sets these
		// attributes.
		TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
		if (array != null) {
			nameTextColor = array.getColor(3, nameTextColor);
			nameTextSize = array.getDimensionPixelSize(2, nameTextSize);
			// getString returns null when the attribute is missing; setName(null) then shows empty
			// text.
			name = array.getString(7);
			array.recycle();
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// The size is in pixels and the colour is ARGB, from resources or XML; the setters skip a
		// null nameText.
		setNameTextSize(nameTextSize);
		setNameTextColor(nameTextColor);
		setName(name);
	}

	public void setName(String nameStr) {
		if (nameText != null) {
			nameText.setText(nameStr);
		}
	}

	/**
	 * Overload that passes a string resource id straight to TextView.setText.
	 */
	public void setName(int nameRes) {
		if (nameText != null) {
			nameText.setText(nameRes);
		}
	}

	public void setNameTextSize(int nameTextSize) {
		if (nameText != null) {
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
		}
	}

	public void setNameTextColor(int nameTextColor) {
		if (nameText != null) {
			nameText.setTextColor(nameTextColor);
		}
	}
	
	public TextView getLeftTextView() {
		// Null until onLeftLayoutAttach has found the view.
		return nameText;
	}
}
