/*
 * Fills the right side of a NormalForm with a value TextView and a CheckBox, each inside a wider
 * expander layout that catches clicks. It plugs into the parent form through overridden hooks.
 * makeRightLayout names the layout and onRightLayoutAttach looks up the views. assignDefaultXml
 * and assignXml collect styling into fields, and xmlTakeEffects applies them. The checkbox
 * expander always forwards clicks to the checkbox, while the value expander forwards them only
 * after setOnValueClickListener has been given a listener.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 带复选框的一般文本表单视图, 点击复选框和复选框周边的空白能带动复选框状态的改变
 */
public class TextCheckNormalForm extends NormalForm implements OnClickListener {

	private TextView valueText;
	private CheckBox checkBox;

	/**
	 * 值文本的扩展容器, 单独用于监听点击事件
	 */
	private LinearLayout valueExpander;

	/**
	 * 复选框扩展容器, 用于监听点击事件
	 */
	private LinearLayout checkExpander;

	private int checkDrawableRes;
	private int valueTextSize;
	private int valueTextColor;
	/**
	 * 默认是否是被勾选的状态
	 */
	private boolean checkedByDefault;
	/**
	 * 右侧文本表单点击回调监听器
	 */
	private OnClickListener valueClickListener;

	public TextCheckNormalForm(Context context) {
		super(context);
	}

	public TextCheckNormalForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TextCheckNormalForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextCheckNormalForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected Integer makeRightLayout() {
		return R.layout.view_text_check_normal_form;
	}

	@Override
	protected void onRightLayoutAttach(View rightView) {
		valueText = (TextView) rightView.findViewById(R.id.tv_value);
		checkBox = (CheckBox) rightView.findViewById(R.id.cb_check);

		valueExpander = (LinearLayout) rightView.findViewById(R.id.ll_value_expander);
		checkExpander = (LinearLayout) rightView.findViewById(R.id.ll_cb_expander);

		// By default only the checkbox area listens; the value area is wired in
		// setOnValueClickListener.
		checkExpander.setOnClickListener(this);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		Resources res = getResources();
		// Default checkbox background, replaced if the XML supplies one.
		checkDrawableRes = R.drawable.switch_style_drawable;
		valueTextSize = res.getDimensionPixelSize(R.dimen.public_form_right_value_txt_size);
		valueTextColor = res.getColor(R.color.public_form_right_value_normal_color);
		// Zeroes the inherited right content padding for this form.
		this.contentPaddingRight = 0;
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs == null) {
			return;
		}
		// The current field values serve as fallbacks, so the assignDefaultXml values remain for
		// any attribute the XML leaves out.
		TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
		if (array != null) {
			valueTextSize = array.getDimensionPixelSize(4, valueTextSize);
			valueTextColor = array.getColor(5, valueTextColor);
			checkDrawableRes = array.getResourceId(24, checkDrawableRes);
			checkedByDefault = array.getBoolean(25, checkedByDefault);
			// Recycled after reading; the array must not be used afterwards.
			array.recycle();
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// These setters skip null views, so nothing happens if the right layout is not attached
		// yet.
		setValueTextSize(valueTextSize);
		setValueTextColor(valueTextColor);
		setCheckRes(checkDrawableRes);
		if (checkBox != null) {
			// Applies the default check state from the XML; if this changes the state, any
			// checked-change listener already registered is called.
			checkBox.setChecked(checkedByDefault);
		}
	}

	/**
	 *	获取表单右侧的值部分文本, 若文本视图实例不存在, 则返回空字符串
	 * @return 表单右侧文本值
	 */
	@Override
	public String getValue() {
		// Returns an empty string instead of null when the value view is absent.
		return valueText != null ? valueText.getText().toString() : "";
	}

	/**
	 *	获取表单右侧的值部分文本的Trim()处理后的文本, 若文本视图实例不存在, 则返回空字符串
	 * @return 表单右侧的值部分文本的Trim()处理后的文本
	 */
	@Override
	public String getValueTrim() {
		return getValue().trim();
	}

	/**
	 *	设置表单右侧值文本
	 * @param value 要设置的右侧文本值
	 */
	@Override
	public void setValue(String value) {
		if (valueText != null) {
			valueText.setText(value);
		}
	}

	/**
	 *	设置表单右侧文本字号px
	 * @param valueTextSize 字号尺寸px
	 */
	public void setValueTextSize(int valueTextSize) {
		if (valueText != null) {
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		}
	}

	/**
	 *	设置右侧文本表单字体颜色
	 * @param valueTextColor 字体颜色
	 */
	public void setValueTextColor(int valueTextColor) {
		if (valueText != null) {
			valueText.setTextColor(valueTextColor);
		}
	}

	/**
	 *	复选框背景资源
	 * @param checkRes 复选框背景资源
	 */
	public void setCheckRes(int checkRes) {
		if (checkBox != null) {
			checkBox.setBackgroundResource(checkRes);
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.ll_value_expander:
			if (valueClickListener != null) {
				// The listener receives the TextView, not the expander that was clicked.
				valueClickListener.onClick(valueText);
			}
			break;
		case R.id.ll_cb_expander:
			// 应用点击效果到 CheckBox 上
			checkBox.performClick();
			break;
		default:
			break;
		}
	}

	/**
	 *	设置右侧文本表单点击回调监听器, 点击后回调传递的View参数是右侧文本表单部分的 TextView 实例, 传递参数为 null 不激活此回调,
	 *    默认点击表单的右侧文本部分无反应
	 * @param listener 右侧文本表单点击回调监听器
	 */
	public void setOnValueClickListener(OnClickListener listener) {
		valueClickListener = listener;
		// A null listener detaches this form from the value area, so its clicks no longer reach
		// onClick.
		if (valueClickListener != null) {
			valueExpander.setOnClickListener(this);
		} else {
			valueExpander.setOnClickListener(null);
		}
	}

	/**
	 *	设置复选框的状态改变监听器
	 * @param listener 复选框的状态改变监听器
	 */
	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Requires onRightLayoutAttach to have run, since checkBox is used here without a null
		// check; the same holds for the check and visibility methods below.
		checkBox.setOnCheckedChangeListener(listener);
	}

	/**
	 *	复选框是否处于选中状态, 即处于被勾选状态
	 * @return 复选框是否处于选中状态
	 */
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	/**
	 *	设置复选框的选中状态, 即被勾选状态, 是否被勾选
	 * @param checked 是否被勾选
	 */
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setOnCheckClickListener(OnClickListener checkClicker) {
		// Runs for clicks on the box itself and also for expander clicks, through performClick.
		checkBox.setOnClickListener(checkClicker);
	}

	/**
	 * 设置右侧值文本的显示状态
	 * 
	 * @see android.view.View#setVisibility(int)
	 * 
	 * @param visibility 文本视图的显示状态
	 */
	public void setTextValueVisibility(int visibility) {
		valueText.setVisibility(visibility);
	}

	/**
	 * 设置复选框的显示状态
	 * 
	 * @see android.view.View#setVisibility(int)
	 * 
	 * @param visibility CheckBox的显示状态
	 */
	public void setCheckVisibility(int visibility) {
		checkBox.setVisibility(visibility);
	}
}
