/*
 * Lets the user pick a form field type and returns the choice to the caller. The type arrives in
 * the "type_extra" intent extra, defaulting to 0, and is held in one int field. Clicking the text,
 * number or time row calls applyType with 0, 1, or 2/3. applyType marks that row and shows the
 * radio group only for the two time values. The radio group's listener rewrites the field as 2 for
 * the year button and 3 for any other. finish() puts the field back under "type_extra" with
 * RESULT_OK.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.ImageDoubleLineForm;
import com.garsadex.procuratorate.R;

public class CustomFromTypeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageDoubleLineForm textTypeForm;
	private ImageDoubleLineForm numTypeForm;
	private ImageDoubleLineForm timeTypeForm;

	private RadioButton yearRadio;
	private RadioButton yearHourRadio;

	private RadioGroup typeGroup;

	/**
	 * Current choice: 0 text, 1 number, 2 time with the year radio, 3 time with the year-hour
	 * radio. applyType changes views only for these four values; any other value is stored but
	 * leaves every row untouched.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_type);
		initViews();
		readIntentType();
		// Runs before bindListeners, so checking yearRadio here cannot reach the change listener
		// and overwrite the type just read from the intent.
		selectDefaultType();
		bindListeners();
		// The listener is bound by now, so checking a radio inside applyType(2) or applyType(3)
		// fires it and stores the same value again.
		applyType(this.type);
	}

	private void initViews() {
		TitleBar.create(CustomFromTypeActivity.this, this, this, this,
				R.string.form_type, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		textTypeForm = (ImageDoubleLineForm) this.findViewById(R.id.text_type);
		numTypeForm = (ImageDoubleLineForm) this.findViewById(R.id.num_type);
		timeTypeForm = (ImageDoubleLineForm) this.findViewById(R.id.time_type);

		yearRadio = (RadioButton) this.findViewById(R.id.year);
		yearHourRadio = (RadioButton) this.findViewById(R.id.year_hour);

		typeGroup = (RadioGroup) this.findViewById(R.id.group);
	}

	private void bindListeners() {
		textTypeForm.setOnClickListener(this);
		numTypeForm.setOnClickListener(this);
		timeTypeForm.setOnClickListener(this);

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than yearRadio's, yearHourRadio included, maps to 3.
				if (yearRadio.getId() == checkedId) {
					type = 2;
				} else {
					type = 3;
				}
			}

		});
	}

	/**
	 * 读取intent
	 */
	private void readIntentType() {
		this.type = this.getIntent().getIntExtra("type_extra", 0);
	}

	/**
	 * 下面选项默认按照yearradio
	 */
	private void selectDefaultType() {
		if (this.type == 2 || this.type == 3) {
		} else {
			yearRadio.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.view_title_left:
			finish();
			break;
		case R.id.text_type:
			applyType(0);
			break;
		case R.id.num_type:
			applyType(1);
			break;
		case R.id.time_type:
			// Reads whichever radio was last checked, so the time row reopens with the last chosen
			// sub-option. When the intent held no time type, that radio is year.
			applyType(yearRadio.isChecked() ? 2 : 3);
			break;

		default:
			break;
		}
	}

	private void applyType(int which) {
		this.type = which;
		if (this.type == 0) {
			textTypeForm.setExtraVisible(true);
			typeGroup.setVisibility(View.GONE);

			numTypeForm.setExtraVisible(false);

			timeTypeForm.setExtraVisible(false);
			timeTypeForm.setBackgroundColor(Color.parseColor("#ffffff")); // white
		} else if (this.type == 1) {
			textTypeForm.setExtraVisible(false);
			typeGroup.setVisibility(View.GONE);

			numTypeForm.setExtraVisible(true);

			timeTypeForm.setExtraVisible(false);
			timeTypeForm.setBackgroundColor(Color.parseColor("#ffffff")); // white
		} else if (this.type == 2) {
			textTypeForm.setExtraVisible(false);
			typeGroup.setVisibility(View.VISIBLE);

			numTypeForm.setExtraVisible(false);

			timeTypeForm.setExtraVisible(true);
			yearRadio.setChecked(true);
			// Only the time row changes background: light grey while a time type is chosen, and
			// white (set above) otherwise.
			timeTypeForm.setBackgroundColor(Color.parseColor("#f4f4f4"));
		} else if (this.type == 3) {
			textTypeForm.setExtraVisible(false);
			typeGroup.setVisibility(View.VISIBLE);

			numTypeForm.setExtraVisible(false);

			timeTypeForm.setExtraVisible(true);
			yearHourRadio.setChecked(true);
			timeTypeForm.setBackgroundColor(Color.parseColor("#f4f4f4"));
		}
	}

	/**
	 * 退出并回传type
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		// The left title item also closes through this method, so even a plain close returns the
		// last type with RESULT_OK.
		data.putExtra("type_extra", this.type);
		this.setResult(RESULT_OK, data);
		super.finish();
	}
}
