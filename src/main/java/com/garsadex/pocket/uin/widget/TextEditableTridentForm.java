/*
 * Gives an EditableForm a left part with a name text and a middle text. Resource defaults come
 * from assignDefaultXml. XML overrides come from the Form and TextEditableTridentForm attribute
 * sets in assignXml. xmlTakeEffects pushes every field into the views. The middle text inherits
 * the name's size and colour unless its own attributes override them. setLeftFixedWidth is
 * overridden with an empty body, so a fixed left width is ignored.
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
 * 有中间区域的可编辑表单
 */
public class TextEditableTridentForm extends EditableForm {

	/**
	 * 中间区域的文本视图
	 */
	private TextView middleNameText;
	/**
	 * 左侧区域的文本视图
	 */
	private TextView nameText;

	/**
	 * Holds a View visibility constant; the field's initial 0 equals View.VISIBLE.
	 */
	private int middleVisibility;
	private String name;
	private int nameSize;
	private int nameColor;
	/**
	 * Null unless the XML provides it, which shows empty middle text.
	 */
	private String middleName;
	private int middleNameSize;
	private int middleNameColor;
	
	public TextEditableTridentForm(Context context) {
		super(context);
	}

	public TextEditableTridentForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TextEditableTridentForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextEditableTridentForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setLeftFixedWidth(int width) {
	}

	@Override
	protected Integer makeLeftLayout() {
		return R.layout.view_text_editable_trident_form_left_part;
	}

	@Override
	protected void onLeftLayoutAttach(View leftView) {
		nameText = (TextView) leftView.findViewById(R.id.tv_name);
		middleNameText = (TextView) leftView.findViewById(R.id.tv_middle_name);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		final Resources res = getResources();
		nameSize = res.getDimensionPixelSize(R.dimen.public_form_left_name_txt_size);
		nameColor = res.getColor(R.color.public_form_left_name_txt_color);
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		// With no attributes the middle text takes the name colour and size. Visibility 0 is View.VISIBLE.
		if (attrs == null) {
			middleNameColor = nameColor;
			middleNameSize = nameSize;
			return;
		}
		// The Form set is read first, so the middle fallbacks below pick up any name size or
		// colour set in the XML.
		TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
		if (array != null) {
			nameColor = array.getColor(3, nameColor);
			nameSize = array.getDimensionPixelSize(2, nameSize);
			name = array.getString(7);
			array.recycle();
		}
		TypedArray array2 = context.obtainStyledAttributes(attrs, Styleables.Styleable.TextEditableTridentForm);
		if (array2 != null) {
			// Example: if the XML sets only the name colour, nameColor takes it and the middle
			// text gets the same colour.
			middleNameColor = array2.getColor(2, nameColor);
			middleNameSize = array2.getDimensionPixelSize(1, nameSize);
			middleName = array2.getString(0);
			// Defaults to View.VISIBLE when the attribute is missing.
			middleVisibility = array2.getInt(3, View.VISIBLE);
			array2.recycle();
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// Every setter skips a null view, so these calls do nothing if the left layout has not
		// been attached.
		setNameTextSize(nameSize);
		setNameTextColor(nameColor);
		setName(name);
		
		setMiddleVisibility(middleVisibility);
		setMiddleNameTextSize(middleNameSize);
		setMiddleNameTextColor(middleNameColor);
		setMiddleName(middleName);
	}

	/**
	 *	设置左侧区域的名称文本
	 * @param nameStr 左侧区域的名称文本
	 */
	public void setName(String nameStr) {
		if (nameText != null) {
			nameText.setText(nameStr);
		}
	}

	/**
	 *	设置左侧区域的名称文本字号, px
	 * @param nameTextSize 左侧区域的名称文本字号
	 */
	public void setNameTextSize(int nameTextSize) {
		if (nameText != null) {
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
		}
	}

	/**
	 *	设置左侧区域的名称文本颜色
	 * @param textColor 左侧区域的名称文本颜色
	 */
	public void setNameTextColor(int textColor) {
		if (nameText != null) {
			nameText.setTextColor(textColor);
		}
	}
	
	/**
	 *	设置中间区域的可见性, 使用可见性常量
	 * @param visibility 中间区域的可见性
	 */
	public void setMiddleVisibility(int visibility) {
		if (middleNameText != null) {
			middleNameText.setVisibility(visibility);
		}
	}
	
	/**
	 *	设置中间区域的区域文本
	 * @param middleNameStr 中间区域的区域文本
	 */
	public void setMiddleName(String middleNameStr) {
		if (middleNameText != null) {
			middleNameText.setText(middleNameStr);
		}
	}
	
	/**
	 *	设置中间区域的字体尺寸, px
	 * @param textSize 中间区域的字体尺寸
	 */
	public void setMiddleNameTextSize(int textSize) {
		if (middleNameText != null) {
			middleNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	/**
	 *	设置中间区域的字体颜色
	 * @param textColor 中间区域的字体颜色
	 */
	public void setMiddleNameTextColor(int textColor) {
		if (middleNameText != null) {
			middleNameText.setTextColor(textColor);
		}
	}

	/**
	 *	获取中间区域的区域文本视图实例
	 * @return TextView实例
	 */
	public TextView getTv_middle_name() {
		// Null until onLeftLayoutAttach has found the view.
		return middleNameText;
	}
	
	/**
	 *	获取左侧区域的区域文本视图实例
	 * @return TextView实例
	 */
	public TextView getTvName() {
		return nameText;
	}
}
