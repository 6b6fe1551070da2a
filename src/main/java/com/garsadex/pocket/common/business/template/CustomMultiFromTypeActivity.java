/*
 * Lets the user pick the type of a custom form field and, for single-choice fields, type its
 * options, then hands the result back to the caller. An ItemField arrives in the "field_data"
 * extra, or a multi-line text field when none is sent. It decides which type row starts selected,
 * and a new ItemField replaces it whenever a type row is tapped. applyFieldType keeps the row
 * highlights, the date/time radio group and the option container in step with the current type.
 * finish turns what is on screen into the returned field, sets RESULT_OK and puts the field, or
 * null, back under "field_data".
 */
package com.garsadex.pocket.common.business.template;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.pocket.workreport.wedgit.ChoiceFormItem;
import com.garsadex.pocket.workreport.wedgit.DoubleFormItem;
import com.garsadex.pocket.workreport.wedgit.FormItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomMultiFromTypeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private FormItem singleTextType;
	private FormItem multiTextType;
	private FormItem numType;
	private FormItem timeType;
	private FormItem singleChooseType;

	private RadioButton dateRadio;
	private RadioButton timeHourRadio;
	private RadioGroup typeGroup;
	private CheckBox reportCheckBox;
	private View bottomLine;

	/**
	 * Rows with their own two-button radio group, which is shown only while the row is selected
	 * (see setDoubleItemSelected).
	 */
	private DoubleFormItem locationItem;
	private DoubleFormItem customerItem;
	
	private ChoiceFormItem checkboxItem;

	private ScrollView scrollView;
	/**
	 * Holds the single-choice option editors followed by the "add" row; that row must stay the
	 * last child because addOptionEditor inserts at getChildCount() - 1.
	 */
	private LinearLayout container;
	/**
	 * The field being edited: loaded in loadField, replaced by type taps and the date/time radio
	 * group, and set to null in finish when a choice type ends with no options.
	 */
	private ItemField itemField;
	private LayoutInflater inflater;

	/**
	 * Created with the activity on the main thread; used only to delay scrolls until after views
	 * are added or changed.
	 */
	private Handler handler = new Handler();
	/**
	 * Option editors in display order, kept in step with the container by the delete button;
	 * finish reads them to build the single-choice values.
	 */
	private List<EditText> editTexts = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: loadField must run first because initViews reads itemField. initViews
		// presets the radio buttons before setListeners attaches listeners, so those presets do
		// not fire the typeGroup listener and replace the loaded field.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_form_type);
		loadField();
		initViews();
		setListeners();
		restoreOptions(itemField);
		applyFieldType(itemField);
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.form_type, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);

		container = (LinearLayout) findViewById(R.id.container);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		singleTextType = (FormItem) findViewById(R.id.single_text_type);
		multiTextType = (FormItem) findViewById(R.id.multi_text_type);
		numType = (FormItem) findViewById(R.id.num_type);
		timeType = (FormItem) findViewById(R.id.time_type);
		singleChooseType = (FormItem) findViewById(R.id.single_choose_type);
		reportCheckBox = (CheckBox) findViewById(R.id.report_choose);
		dateRadio = (RadioButton) findViewById(R.id.year);
		timeHourRadio = (RadioButton) findViewById(R.id.year_hour);
		typeGroup = (RadioGroup) findViewById(R.id.group);
		bottomLine = findViewById(R.id.bottom_line);
		locationItem = (DoubleFormItem) findViewById(R.id.location_type);
		customerItem = (DoubleFormItem) findViewById(R.id.customer_type);
		checkboxItem = (ChoiceFormItem) findViewById(R.id.checkbox_type);
		
		// Presets the sub-options from the loaded type; for location and customer, an option value
		// of "0" selects the first button and anything else the second.
		if ("timefieldhour".equals(itemField.type)) {
			timeHourRadio.setChecked(true);
		} else if ("datefield".equals(itemField.type)) {
			dateRadio.setChecked(true);
		} else if ("locationfield".equals(itemField.type)) {
			if ("0".equals(itemField.getOption("0"))) {
				locationItem.setOption1Checked(true);
			} else {
				locationItem.setOption2Checked(true);
			}
		} else if ("customerfield".equals(itemField.type)) {
			if ("0".equals(itemField.getOption("0"))) {
				customerItem.setOption1Checked(true);
			} else {
				customerItem.setOption2Checked(true);
			}
		} else { // 初始默认选项
			dateRadio.setChecked(true);
			locationItem.setOption1Checked(true);
			customerItem.setOption1Checked(true);
		}
		
		checkboxItem.setScrollView(scrollView);
		// Existing values are handed to the checkbox item only when the loaded field is a choice
		// type.
		if (itemField != null && ("radio".equals(itemField.type) || "checkbox".equals(itemField.type))) {
			checkboxItem.setItemValues(itemField.values);
		}

		// The report checkbox starts from the loaded field; applyFieldType and finish then copy it
		// back into whichever field is current.
		reportCheckBox.setChecked(itemField == null ? true : itemField.showInReport);
		inflater = LayoutInflater.from(this);

		LayoutTransitionUtils.enableLayoutTransition(container);
		LayoutTransitionUtils.enableLayoutTransition(typeGroup);
		// Adding the "add" row here, before restoreOptions runs, keeps restored editors above it.
		addAddOptionRow();
	}

	private void setListeners() {
		singleTextType.setOnClickListener(this);
		multiTextType.setOnClickListener(this);
		singleChooseType.setOnClickListener(this);
		numType.setOnClickListener(this);
		timeType.setOnClickListener(this);
		locationItem.setOnClickListener(this);
		customerItem.setOnClickListener(this);
		checkboxItem.setOnClickListener(this);
		
		locationItem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Creates a field if none exists, then writes "0" for the first button and "1"
				// otherwise; finish reads the checked state again, so the returned option always
				// matches the screen.
				if (itemField == null) {
					itemField = new ItemField("locationfield");
				}
				if (itemField == null) {
					itemField = new ItemField("customerfield");
				}
	
				if (checkedId == R.id.radioButton1) {
					itemField.setOption("0");
				} else {
					itemField.setOption("1");
				}
			}
		});
		
		customerItem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (itemField == null) {
					itemField = new ItemField("customerfield");
				}
	
				if (checkedId == R.id.radioButton1) {
					itemField.setOption("0");
				} else {
					itemField.setOption("1");
				}
			}
		});
		
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change builds a fresh field, so values on the previous object are dropped;
				// finish reapplies showInReport from the checkbox.
				if (itemField == null) {
					itemField = new ItemField("datefield");
				}
	
				if (dateRadio.getId() == checkedId) {
					itemField = new ItemField("datefield");
				} else {
					itemField = new ItemField("timefieldhour");
				}
			}
		});
	}

	private void loadField() {
		// A missing extra falls back to a multi-line text field, so itemField is never null after
		// this method.
		itemField = (ItemField) getIntent().getParcelableExtra("field_data");
		if (itemField == null) {
			itemField = new ItemField("textareafield");
		}
	}

	@Override
	public void onClick(View v) {
		// Each type row builds a new ItemField, dropping options held by the loaded field.
		// Single-choice editors in the container survive a switch, because applyFieldType only
		// hides the container.
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.customer_type:
			applyFieldType(new ItemField("customerfield"));
			break;
		case R.id.location_type:
			applyFieldType(new ItemField("locationfield"));
			break;
		case R.id.single_text_type:
			applyFieldType(new ItemField("textfield"));
			break;
		case R.id.multi_text_type:
			applyFieldType(new ItemField("textareafield"));
			break;
		case R.id.num_type:
			applyFieldType(new ItemField("number"));
			break;
		case R.id.time_type:
			// The time row keeps whichever of date or date-with-hour the radio group currently
			// shows.
			applyFieldType(dateRadio.isChecked() ? new ItemField("datefield") : new ItemField(
					"timefieldhour"));
			break;
		case R.id.single_choose_type:
			applyFieldType(new ItemField("radio"));
			break;
		case R.id.checkbox_type:
			applyFieldType(new ItemField("checkbox"));
			// Scrolls to the bottom 100 ms later, after applyFieldType has changed the views.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
			break;
		}
	}

	private void applyFieldType(ItemField field) {
		// The bottom line is hidden first because only the single-choice branch shows it again.
		this.bottomLine.setVisibility(View.GONE);
		// A null field resets the screen to a multi-line text field that is shown in reports, with
		// both double rows collapsed to their first option.
		if (field == null) {
			container.setVisibility(View.GONE);
			itemField = new ItemField("textareafield");
			singleTextType.setSelectVis(false);
			multiTextType.setSelectVis(true);
			numType.setSelectVis(false);
			timeType.setSelectVis(false);
			singleChooseType.setSelectVis(false);
			singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
			timeType.setBackgroundColor(Color.parseColor("#ffffff"));
			typeGroup.setVisibility(View.GONE);
			itemField.showInReport = true;
			locationItem.setOption1Checked(true);
			customerItem.setOption1Checked(true);
			setDoubleItemSelected(locationItem, false);
			setDoubleItemSelected(customerItem, false);
			checkboxItem.setSelectVis(false);
		} else {
			itemField = field;
			// The new field takes the report flag from the checkbox, not from the field passed in.
			// A type matching no branch below still becomes itemField, but no row changes.
			itemField.showInReport = reportCheckBox.isChecked();
			if ("textfield".equals(field.type)) {
				singleTextType.setSelectVis(true);
				multiTextType.setSelectVis(false);
				numType.setSelectVis(false);
				timeType.setSelectVis(false);
				singleChooseType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(false);
			} else if ("textareafield".equals(field.type)) {
				multiTextType.setSelectVis(true);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(false);
				timeType.setSelectVis(false);
				singleChooseType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(false);
			} else if ("number".equals(field.type)) {
				multiTextType.setSelectVis(false);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(true);
				timeType.setSelectVis(false);
				singleChooseType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(false);
			} else if ("datefield".equals(field.type) || "timefieldhour".equals(field.type)) {
				multiTextType.setSelectVis(false);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(false);
				singleChooseType.setSelectVis(false);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				timeType.setSelectVis(true);
				typeGroup.setVisibility(View.VISIBLE);
				timeType.setBackgroundColor(Color.parseColor("#f4f4f4"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(false);
			} else if ("radio".equals(field.type)) {
				multiTextType.setSelectVis(false);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(false);
				container.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
				singleChooseType.setSelectVis(true);
				singleChooseType.setBackgroundColor(Color.parseColor("#f4f4f4"));
				timeType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(false);
			} else if ("locationfield".equals(field.type)) {
				multiTextType.setSelectVis(false);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(false);
				timeType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				singleChooseType.setSelectVis(false);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, true);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(false);
			} else if ("customerfield".equals(field.type)) {
				multiTextType.setSelectVis(false);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(false);
				timeType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				singleChooseType.setSelectVis(false);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, true);
				checkboxItem.setSelectVis(false);
			} else if ("checkbox".equals(field.type)) {
				multiTextType.setSelectVis(false);
				singleTextType.setSelectVis(false);
				numType.setSelectVis(false);
				timeType.setSelectVis(false);
				typeGroup.setVisibility(View.GONE);
				timeType.setBackgroundColor(Color.parseColor("#ffffff"));
				singleChooseType.setSelectVis(false);
				container.setVisibility(View.GONE);
				singleChooseType.setBackgroundColor(Color.parseColor("#ffffff"));
				setDoubleItemSelected(locationItem, false);
				setDoubleItemSelected(customerItem, false);
				checkboxItem.setSelectVis(true);
				// Values are passed to the checkbox item only when the new field has none, which
				// is the case for every field built in onClick.
				if (itemField.values == null || itemField.values.size() == 0) {
					checkboxItem.setItemValues(itemField.values);	
				}
			}
		}
	}
	
	/**
	 * Selected means grey background, radio group shown and select mark on; unselected is the
	 * reverse with a white background.
	 */
	private void setDoubleItemSelected(DoubleFormItem item, boolean on) {
		if (on) {
			item.setSelectBgColor(Color.parseColor("#f4f4f4"));
			item.setRadioGroupVisibility(View.VISIBLE);
			item.setSelectVis(true);
		} else {
				item.setSelectBgColor(Color.parseColor("#ffffff"));
				item.setRadioGroupVisibility(View.GONE);
				item.setSelectVis(false);
		}
	}

	/**
	 * Rebuilds one editor per non-null value, and only for a single-choice field that has values;
	 * other types start with an empty container.
	 */
	private void restoreOptions(ItemField field) {
		if (field == null || !"radio".equals(field.type)) {
			return;
		}
		if (!CollectionUtils.isNotEmpty(field.values)) {
			return;
		}
		for (ItemValue iv : field.values) {
			if (iv == null) {
				continue;
			}
			// Every restored editor gets tag 0; finish ignores the tag and numbers keys afresh.
			addOptionEditor(iv.name, 0);
		}
	}

	/**
	 * Builds the tappable "add" row: 17 dp text, 54 dp tall, a 30 dp square icon with 6 dp
	 * padding, and 10 dp left padding set after it is added.
	 */
	public void addAddOptionRow() {
		TextView textView = new TextView(this);
		textView.setText(R.string.add_tag);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources()
				.getDisplayMetrics());
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		Drawable drawable = getResources().getDrawable(R.drawable.add);
		drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
				.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
				.getDisplayMetrics()));
		textView.setCompoundDrawables(drawable, null, null, null);
		textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
				.getDisplayMetrics()));
		textView.setBackgroundColor(Color.parseColor("#f4f4f4"));
		textView.setTextColor(Color.parseColor("#007fff"));
		container.addView(textView);

		textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources()
				.getDisplayMetrics()), 0, 0, 0);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caps editors added this way at 20. With 20 present, a tap only shows the alert;
				// deleting one brings the count to 19 and allows one more. restoreOptions does not
				// check this cap.
				if (editTexts.size() >= 20) {
					new MoaAlertDialog.Builder(CustomMultiFromTypeActivity.this, MoaAlertDialog.AlertButtonStyle.ONE)
							.setMessage(CustomMultiFromTypeActivity.this.getString(R.string.max_form_type)).create().show();
					return;
				}
				
				addOptionEditor("", -1);
			}
		});
	}

	public void addOptionEditor(final String content, final int key) {
		final View layout = inflater.inflate(R.layout.add_form_type_item, null);
		final EditText editText = (EditText) layout.findViewById(R.id.edit_unit_content);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		editText.setHint(R.string.customer_set_type_hint);
		// Inserts just above the "add" row, which is the last child.
		container.addView(layout, container.getChildCount() - 1);
		editText.setTag(key);
		editTexts.add(editText);
		// Restored text keeps the cursor at its end; an empty new option takes focus and opens the
		// keyboard at once.
		if (!TextUtils.isEmpty(content)) {
			editText.setText(content);
			editText.setSelection(content.length());
		} else {
			//新增空选项时，直接弹出键盘
			editText.requestFocus();
			KeyboardUtils2.showKeyboard(this, editText);
		}

		ImageView delete = (ImageView) layout.findViewById(R.id.img_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the editor from the list as well as the screen keeps a deleted option
				// out of the values built in finish.
				editTexts.remove(editText);
				container.removeView(layout);
			}
		});

		// Scrolls to the bottom 150 ms later, after the new row is in the container, and focuses
		// the editor again. After a restore, the last restored editor ends up focused.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				if (editText != null) {
					editText.requestFocus();
				}
			}
		}, 150);
	}

	/**
	 * Runs for the title bar's back button through onClick. It always reports RESULT_OK, even when
	 * the field comes back null.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		if ("radio".equals(itemField.type)) {
			// 单选
			ArrayList<ItemValue> values = new ArrayList<ItemValue>();
			if (CollectionUtils.isNotEmpty(editTexts)) {
				int indexNotNull = 0;
				for (EditText ed : editTexts) {
					if (ed == null) {
						continue;
					}
					ItemValue iv = new ItemValue();
					iv.name = ed.getText().toString().trim();
					// The key is set before the empty check but only kept for non-empty names, so
					// keys count kept options in order. Texts "A", "", " B " give keys "0" and "1"
					// with names "A" and "B".
					iv.key = indexNotNull + "";
					if (!TextUtils.isEmpty(iv.name)) {
						// 只取非空的 选项字段
						indexNotNull++;
						values.add(iv);
					}
				}
			}
			if (CollectionUtils.isNotEmpty(values)) {
				itemField.setValues(values);
			} else {
				// A single-choice field with no non-empty option is returned as null rather than
				// with an empty list.
				itemField = null;
			}
		} else if ("locationfield".equals(itemField.type)) {
			// 位置
			if (itemField != null) {
				// Writes "0" when the first button is checked and "1" otherwise, the same mapping
				// the listeners use.
				if (locationItem.getOption1Checked()) {
					itemField.setOption("0");
				} else {
					itemField.setOption("1");
				}
			}
		} else if("customerfield".equals(itemField.type)) {
			// 客户
			if (itemField != null) {
				if (customerItem.getOption1Checked()) {
					itemField.setOption("0");
				} else {
					itemField.setOption("1");
				}
			}		
		} else if("checkbox".equals(itemField.type)) {
			ArrayList<ItemValue> values = new ArrayList<ItemValue>();
			// Checkbox options come from the checkbox item's editors, not from editTexts, but are
			// numbered and filtered the same way; with none left the field is returned as null.
			if (CollectionUtils.isNotEmpty(checkboxItem.getEditedEditTexts())) {
				int indexNotNull = 0;
				for (EditText ed : checkboxItem.getEditedEditTexts()) {
					if (ed == null) {
						continue;
					}
					ItemValue iv = new ItemValue();
					iv.name = ed.getText().toString().trim();
					iv.key = indexNotNull + "";
					if (!TextUtils.isEmpty(iv.name)) {
						// 只取非空的 选项字段
						indexNotNull++;
						values.add(iv);
					}
				}
			}
			if (CollectionUtils.isNotEmpty(values)) {
				itemField.setValues(values);
			} else {
				itemField = null;
			}
		}

		// The report flag is copied last so it holds for every type, including fields the
		// radio-group listeners replaced.
		if (itemField != null) {
			itemField.showInReport = reportCheckBox.isChecked();
		}
		// Returned under the same "field_data" key it was read from, so the caller can send it
		// back in to edit it again.
		intent.putExtra("field_data", itemField);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
