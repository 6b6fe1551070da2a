/*
 * Lets the user pick the type of a custom form property (text, number, one of two time formats, or
 * a choice list) and hands that choice back to the caller as the activity result. onCreate reads
 * the incoming type, subtype and option list from the intent, builds the views, then setType draws
 * the current selection. Row clicks and radio changes all write the one shared type field. finish
 * always sets RESULT_OK with that type, and for a choice type it first collects the non-blank
 * option texts, falling back to the original type and incoming items when none remain.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.ImageDoubleLineForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.pocket.workreport.wedgit.ChoiceFormItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 自定义属性类型选择界面
 */
public class CustomPropertyTypeActivity extends BaseFragmentActivity implements View.OnClickListener {
	// --------------------变量类--------------------
	// 属性类型
	private static final int ORDER_FORM_ITEM_TEXT = 0;
	/**
	 * Type codes travel in and out through the "type_extra" intent extra; setType and finish
	 * branch on these exact values.
	 */
	private static final int ORDER_FORM_ITEM_NUM = 1;
	private static final int ORDER_FORM_ITEM_TIME = 2;
	private static final int ORDER_FORM_ITEM_CUSTOM_TIME = 3;
	private static final int ORDER_FORM_ITEM_CHOICE = 4;

	private static final String ITEM_LIST_EXTRA = "item_list_extra";

	/**
	 * type is the live selection; originalType keeps the incoming value so finish can revert to
	 * it; subtype is read and returned unchanged.
	 */
	private int type, originalType, subtype;

	private ScrollView scrollView;

	// --------------------界面类--------------------
	private ImageDoubleLineForm textTypeForm, numTypeForm, timeTypeForm;
	private RadioButton yearRadio, yearHourRadio;
	private RadioGroup typeGroup;
    /**
     * Options received from the caller; shown in the choice widget and returned as-is when the
     * user leaves no non-blank option.
     */
    private ArrayList<ItemValue> items;
    private ChoiceFormItem choiceItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 软键盘弹出时调整布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_property_type);

		// readIntentExtras must run before initViews, which hands items to choiceItem. setType
		// must run after initViews because it touches every view.
		readIntentExtras();
		initViews();
		selectDefaultType();
		bindListeners();
        // Draws the incoming type; for either time type this also checks the matching radio
        // button.
        setType(type);
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.form_type, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		textTypeForm = (ImageDoubleLineForm)findViewById(R.id.text_type);
		numTypeForm = (ImageDoubleLineForm)findViewById(R.id.num_type);
		timeTypeForm = (ImageDoubleLineForm)findViewById(R.id.time_type);
		yearRadio = (RadioButton)findViewById(R.id.year);
		yearHourRadio = (RadioButton)findViewById(R.id.year_hour);
		typeGroup = (RadioGroup)findViewById(R.id.group);
        choiceItem = (ChoiceFormItem)findViewById(R.id.choiceFormItem);

        choiceItem.setItemValues(items);
        choiceItem.setScrollView(scrollView);
	}

	private void bindListeners() {
		textTypeForm.setOnClickListener(this);
		numTypeForm.setOnClickListener(this);
		timeTypeForm.setOnClickListener(this);
        choiceItem.setOnClickListener(this);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 仅在时间类型下根据单选按钮切换时间格式
				if (type == ORDER_FORM_ITEM_TIME || type == ORDER_FORM_ITEM_CUSTOM_TIME) {
					// Only while a time type is active does the radio decide the type: the year
					// radio gives ORDER_FORM_ITEM_TIME (2), the other gives
					// ORDER_FORM_ITEM_CUSTOM_TIME (3). With text selected, toggling the radio
					// leaves type unchanged.
					type = yearRadio.getId() == checkedId ? ORDER_FORM_ITEM_TIME : ORDER_FORM_ITEM_CUSTOM_TIME;
				}
			}
		});
	}

	private void readIntentExtras() {
		type = getIntent().getIntExtra("type_extra", 0);
		originalType = type;
		subtype = getIntent().getIntExtra("subtype_extra", 0);
        items = getIntent().getParcelableArrayListExtra(ITEM_LIST_EXTRA);
	}

	// 默认选择【年，月，日】
	private void selectDefaultType() {
		// Runs before bindListeners, so checking the radio here cannot fire the listener. It makes
		// a later tap on the time row resolve to ORDER_FORM_ITEM_TIME.
		if (type != ORDER_FORM_ITEM_TIME && type != ORDER_FORM_ITEM_CUSTOM_TIME)
			yearRadio.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.text_type:
			setType(ORDER_FORM_ITEM_TEXT);
			break;
		case R.id.num_type:
			setType(ORDER_FORM_ITEM_NUM);
			break;
		case R.id.time_type:
			// The time row does not fix a format itself; it takes whichever radio is currently
			// checked.
			setType(yearRadio.isChecked() ? ORDER_FORM_ITEM_TIME : ORDER_FORM_ITEM_CUSTOM_TIME);
			break;
        case R.id.choiceFormItem:
            setType(ORDER_FORM_ITEM_CHOICE);
            break;
		}
	}

	/**
	 * Each branch sets the visibility of every widget, so the screen never keeps marks from an
	 * earlier type. Checking a radio inside a time branch fires the group listener, which
	 * re-derives the same time type from the field assigned here. A code outside 0..4 matches no
	 * branch, and the views are left as they were.
	 */
	private void setType(int type) {
        this.type = type;

		if (type == ORDER_FORM_ITEM_TEXT) {
			textTypeForm.setExtraVisible(true);
			typeGroup.setVisibility(View.GONE);
			numTypeForm.setExtraVisible(false);
			timeTypeForm.setExtraVisible(false);
            choiceItem.setSelectVis(false);
			// The time row is grey (#f4f4f4) only while a time type is active; every other branch
			// sets it back to white.
			timeTypeForm.setBackgroundColor(Color.parseColor("#ffffff"));
		} else if (type == ORDER_FORM_ITEM_NUM) {
			textTypeForm.setExtraVisible(false);
			typeGroup.setVisibility(View.GONE);
			numTypeForm.setExtraVisible(true);
			timeTypeForm.setExtraVisible(false);
            choiceItem.setSelectVis(false);
			timeTypeForm.setBackgroundColor(Color.parseColor("#ffffff"));
		} else if (this.type == ORDER_FORM_ITEM_TIME) {
			textTypeForm.setExtraVisible(false);
			typeGroup.setVisibility(View.VISIBLE);
			numTypeForm.setExtraVisible(false);
            choiceItem.setSelectVis(false);
			timeTypeForm.setExtraVisible(true);
			yearRadio.setChecked(true);
			timeTypeForm.setBackgroundColor(Color.parseColor("#f4f4f4"));
		} else if (this.type == ORDER_FORM_ITEM_CUSTOM_TIME) {
			textTypeForm.setExtraVisible(false);
			typeGroup.setVisibility(View.VISIBLE);
			numTypeForm.setExtraVisible(false);
            choiceItem.setSelectVis(false);
			timeTypeForm.setExtraVisible(true);
			yearHourRadio.setChecked(true);
			timeTypeForm.setBackgroundColor(Color.parseColor("#f4f4f4"));
        } else if (this.type == ORDER_FORM_ITEM_CHOICE) {
            textTypeForm.setExtraVisible(false);
            typeGroup.setVisibility(View.GONE);
            numTypeForm.setExtraVisible(false);
            timeTypeForm.setExtraVisible(false);
            choiceItem.setSelectVis(false);
            timeTypeForm.setBackgroundColor(Color.parseColor("#ffffff"));
            yearHourRadio.setChecked(false);
            choiceItem.setSelectVis(true);
		}
	}

	/**
	 * Back navigation and the title's back button both end here, so closing the screen always
	 * counts as a confirmed choice.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
        ArrayList<ItemValue> list = new ArrayList<ItemValue>();
        if(this.type == ORDER_FORM_ITEM_CHOICE) {
            if(CollectionUtils.isNotEmpty(choiceItem.getEditedEditTexts())) {
                int i = 0;
                for(EditText editText : choiceItem.getEditedEditTexts()) {
                    if (editText != null) {
                        ItemValue itemValue = new ItemValue();
                        itemValue.text = editText.getText().toString().trim();
                        itemValue.id = i + "";
                        // The blank check comes before i++, so skipped entries use up no id.
                        // Edited texts "A", "", " B " yield A with id "0" and B with id "1".
                        if (TextUtils.isEmpty(itemValue.text)) {
                            continue;
                        }
                        list.add(itemValue);
                        i++;
                    }
                }
            }

            if(CollectionUtils.isNotEmpty(list)) {
                intent.putParcelableArrayListExtra(ITEM_LIST_EXTRA, list);
            } else {
                // With no usable option, the choice is dropped: the original type and the caller's
                // own items go back.
                type = originalType;
                intent.putParcelableArrayListExtra(ITEM_LIST_EXTRA, items);
            }
        }
		// Non-choice types return no item list, only type and subtype.
		intent.putExtra("type_extra", this.type);
		intent.putExtra("subtype_extra", subtype);
		// 带回数据
		setResult(RESULT_OK, intent);
		super.finish();
	}

}
