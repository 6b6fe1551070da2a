/*
 * Compound widget made of a FormEditText and a clear button, inflated from view_clearable_edittext
 * through the DiyWidget base. Text, hint, size, colour and input settings are all passed to the
 * inner edit text. The widget is its own TextWatcher: it shows or hides the clear button based on
 * whether there is text and whether the field has focus, then forwards each callback to
 * userTextWatcher. XML settings pass through assignDefaultXml (clearable defaults to true),
 * assignXml (reads the attributes) and xmlTakeEffects (applies them).
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class ClearableEditText extends DiyWidget implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	private FormEditText editText;
	private ImageView clearButton;

	/**
	 * When false, afterTextChanged leaves the clear button's visibility as it is. onFocusChange
	 * does not check this flag.
	 */
	private boolean clearable;

	private String hintText;

	/**
	 * Gets every TextWatcher callback. Only afterTextChanged does its own work before forwarding,
	 * and a null value means nothing is forwarded.
	 */
	private TextWatcher userTextWatcher;

	public ClearableEditText(Context context) {
		super(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_clearable_edittext;
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();

		clearable = true;
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.ClearableEditText);
			if (array != null) {
				clearable = array.getBoolean(0, clearable);
				// getString returns null when the attribute is absent, and xmlTakeEffects then
				// keeps the layout's own hint.
				hintText = array.getString(1);
				array.recycle();
			}
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();

		setClearable(clearable);
		if (hintText != null) {
			setHint(hintText);
		}
	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);

		editText = (FormEditText) view.findViewById(R.id.fet_edit);
		clearButton = (ImageView) view.findViewById(R.id.iv_clear);

		// The widget registers itself so it can manage the clear button before passing events on.
		editText.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setText(int textResId) {
		editText.setText(textResId);
	}

	public Editable getText() {
		return editText.getText();
	}

	public String getTextTrim(){
		return editText.getTextTrim();
	}

	/**
	 * The size is in raw pixels, not sp.
	 */
	public void setTextSize(int textSizePix) {
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePix);
	}

	public void setTextColor(int textColor) {
		editText.setTextColor(textColor);
	}

	public void setHintColor(int hintColor) {
		editText.setHintTextColor(hintColor);
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setHint(int resId) {
		editText.setHint(resId);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (userTextWatcher != null) {
			userTextWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (userTextWatcher != null) {
			userTextWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (clearable) {
			// Example: typing "a" while focused makes the button visible. Deleting it gives length
			// 0, so the button is hidden whether or not the field has focus.
			boolean empty = (s.length() <= 0);
			if (empty) {
				// INVISIBLE keeps the button's space in the layout, so surrounding views do not
				// shift when it appears.
				clearButton.setVisibility(INVISIBLE);
			} else if (editText.isFocused()) {// 如果输入框获得焦点，则显示clear按钮
				clearButton.setVisibility(VISIBLE);
			} else {// 否则隐藏
				clearButton.setVisibility(INVISIBLE);
			}
		}

		if (userTextWatcher != null) {
			userTextWatcher.afterTextChanged(s);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_clear:
				// Setting empty text fires afterTextChanged, which hides the button when clearable
				// is on.
				editText.setText("");
				break;
		}
	}

	/**
	 * The null check covers calls made before initLayout has found the inner view.
	 */
	public void setInputFilters(InputFilter[] filters) {
		if (editText != null) {
			editText.setFilters(filters);
		}
	}

	public void setInputType(int inputType) {
		if (editText != null) {
			editText.setInputType(inputType);
		}
	}

	public void setMaxLines(int maxLines) {
		if (editText != null) {
			// Single-line mode is turned off first, because it would otherwise limit the field to
			// one line.
			editText.setSingleLine(false);
			editText.setMaxLines(maxLines);
		}
	}

	public void setSingleLine(boolean singleLine) {
		if (editText != null) {
			editText.setSingleLine(singleLine);
		}
	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		if (editText != null) {
			editText.setEllipsize(where);
		}
	}

	/**
	 * 设置是否可以清除
	 */
	public void setClearable(boolean clearable) {
		this.clearable = clearable;
	}

	/**
	 * 设置是否可编辑
	 */
	public void setEditable(boolean editable) {
		// todo 未实现
	}

	/**
	 * 得到版内的实际的EditText控件
     */
	public FormEditText getEditText() {
		return editText;
	}

	/**
	 * 设置光标的位置
	 * @param index 下 标
     */
	public void setSelection(int index){
		editText.setSelection(index);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Reacts only to the inner edit text. Gaining focus shows the button only if there is
		// text, losing focus always hides it, and clearable is not consulted.
		if (view == editText) {
			if (hasFocus && !TextUtils.isEmpty(editText.getText())) {
				clearButton.setVisibility(View.VISIBLE);
			} else if (!hasFocus) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
