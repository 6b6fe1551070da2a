package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garsadex.procuratorate.R;

/**
 * A text row with a switch at its right end; a second, clickable text row below it can be shown
 * while the switch is on (e.g. an amount limit under an "on/off" option).
 */
public class SwitchTextFieldView extends TextFieldView {

	protected CheckBox switchView;
	protected TextFieldView textItemView;

	public SwitchTextFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentView() {
		return R.layout.view_switch_textfield;
	}

	@Override
	protected void initViews() {
		super.initViews();
		switchView = (CheckBox) contentView.findViewById(R.id.cb_field_switch);
		textItemView = (TextFieldView) contentView.findViewById(R.id.tfv_field_item);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView.toggle();
			}
		});
	}

	public boolean isChecked() {
		return switchView.isChecked();
	}

	public void setChecked(boolean checked) {
		switchView.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchView.setOnCheckedChangeListener(listener);
	}

	/** Value of the second row. */
	@Override
	public void setTextItemValue(CharSequence value) {
		textItemView.setTextItemValue(value);
	}

	@Override
	public void setTextItemValue(int resId) {
		textItemView.setTextItemValue(resId);
	}

	@Override
	public CharSequence getTextItemValue() {
		return textItemView.getTextItemValue();
	}

	public void setTextItemViewVisible(int visibility) {
		textItemView.setVisibility(visibility);
	}

	public void setOnTextItemClickListener(View.OnClickListener listener) {
		textItemView.setOnClickListener(listener);
	}
}
