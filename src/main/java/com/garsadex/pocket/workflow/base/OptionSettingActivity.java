/*
 * Shared base for screens that edit a workflow's option settings, held as a Gson JsonArray.
 * initViews reads the incoming settings, mode and name from the intent, builds the title bar, then
 * hands layout, data and events to subclass hooks. Leaving through back or the left title button
 * stores the settings via saveOptions, while the right button rebuilds them via collectOptions.
 * Both return the array as a JSON string under extra_option_setting. A preview button launches the
 * apply form that matches workflowType, passing the current settings.
 */
package com.garsadex.pocket.workflow.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.account.CreateAccountApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.expenses.CreateExpensesApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.goout.CreateGoOutApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateNewLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateLeaveOfficeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateOfficeArticleApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateRegularWorkApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseCarApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseSealApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateNewOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateNewTravelApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateTravelApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

public abstract class OptionSettingActivity extends BaseWorkflowActivity {
	/**
	 * Create hides the left title item and sends false as extra_preview_form; Edit hides the right
	 * item and sends true. The value is parsed from the intent by exact constant name.
	 */
	public static enum Mode {
		Create, Edit
	}

	protected TitleBar titleBar;
	protected TextView previewView;
	/**
	 * loadExtras clears and refills this instance rather than replacing it, but
	 * onClickRightTitleBtn does replace it.
	 */
	protected JsonArray optionSettings = new JsonArray();
	protected String workflowType;
	protected String workflowName;
	protected Mode mode = Mode.Create;
	protected int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

		/**
		 * 指定软键盘启动时，键盘顶起页面
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Clicking the field opens the picker with the field's label text and the choice index kept in
	 * its tag. A null field gets no listener.
	 */
	protected void setupFieldClick(final OptionSettingActivity activity, final TextFieldView fieldView, final int requestCode) {
		if (fieldView != null) {
			fieldView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int originIndex = getTagValue(fieldView.getTag());
					ApprovalPersonPicker.startCheckTypeForResult(activity, fieldView.getItemLabelTextView().getText().toString(), originIndex, requestCode);
				}
			});
		}
	}

	/**
	 * Maps a choice index to its label: 0 is required, 1 is optional and 2 is not shown. Any other
	 * value, for example -1 or 3, falls back to required.
	 */
	public String getAllowBlankLabel(int selectedOne) {
		if (selectedOne == 0) {
			return getString(R.string.workflow_required);
		} else if (selectedOne == 1) {
			return getString(R.string.workflow_optional);
		} else if (selectedOne == 2) {
			return getString(R.string.workflow_not_show);
		}

		return getString(R.string.workflow_required);
	}

	/**
	 * An untagged view reads as 0, the required choice. Any other tag must be an Integer, or the
	 * cast fails.
	 */
	public int getTagValue(Object cur) {
		return (cur == null) ? 0 : ((Integer) cur);
	}

	/**
	 * The order matters: extras are loaded first because setupTitleBar reads mode and the subclass
	 * hooks may read optionSettings.
	 */
	protected void initViews() {
		loadExtras();
		setupTitleBar();
		initLayout();
		initData();
		initEvents();

		// 预览按钮事件处理
		previewView = (TextView) findViewById(R.id.tv_preview);
		if (previewView != null) {
			previewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that FastClickUtils flags as too quick are dropped. saveOptions runs
					// before optionSettings is serialised below.
					if (!FastClickUtils.isFastClick()) {
						saveOptions();
						Intent intent = null;
						// Each known workflowType code selects one apply form; for example "14"
						// opens CreateNewLeaveApplyActivity. Codes are compared as strings, so a
						// null or unlisted type leaves intent null and the tap does nothing.
						if("17".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateUseCarApplyActivity.class);
						} else if("16".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateUseSealApplyActivity.class);
						} else if("18".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateRegularWorkApplyActivity.class);
						} else if("19".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateLeaveOfficeApplyActivity.class);
						} else if("15".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateOfficeArticleApplyActivity.class);
						} else if("12".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateGoOutApplyActivity.class);
						} else if("11".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateExpensesApplyActivity.class);
						} else if("14".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateNewLeaveApplyActivity.class);
						} else if("5".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateAccountApplyActivity.class);
						} else if("9".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateNewOverTimeApplyActivity.class);
						} else if("10".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateNewTravelApplyActivity.class);
						} else if("3".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateLeaveApplyActivity.class);
						} else if("6".equals(workflowType)) {
							intent = new Intent(OptionSettingActivity.this,
									CreateTravelApplyActivity.class);
						}
						if(intent != null) {
							// This overwrites the workflowName field with the preview label, so
							// any name read from the intent is lost for later use.
							workflowName = getResources().getString(R.string.preview);
							intent.putExtra("extra_workflow_name", workflowName);
							if(mode == Mode.Create){
								intent.putExtra("extra_preview_form", false);
							}else{
								intent.putExtra("extra_preview_form", true);
							}
							// The whole settings array travels as one JSON string.
							intent.putExtra("extra_preview_data", optionSettings.toString());
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Builds a bar with a back image button on the left and a finish text button on the right,
	 * both routed through one listener by view id.
	 */
	protected void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.overtime_option, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.view_title_left) {
					// 点击左边按钮
					onClickLeftTitleBtn();
				} else if (v.getId() == R.id.view_title_right) {
					// 点击右边按钮
					onClickRightTitleBtn();
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		// Only one exit is shown: creating keeps just finish, and editing keeps just back.
		if (mode == Mode.Create) {
			titleBar.hideLeftItem(0);
		} else {
			titleBar.hideRightItem(0);
		}
	}

	/**
	 * Used by both the back image and the system back key. It calls the subclass saveOptions
	 * before serialising optionSettings, then returns RESULT_OK.
	 */
	protected void onClickLeftTitleBtn() {
		Intent data = new Intent();
		saveOptions();
		// A null array is sent as an empty string rather than left out.
		data.putExtra("extra_option_setting", (optionSettings == null ? "" : optionSettings.toString()));
		setResult(RESULT_OK, data);
		finish();
		ActivityUtils.onActivityFinish(this);
	}

	/**
	 * Unlike the left button, this replaces optionSettings with a fresh array from collectOptions
	 * instead of calling saveOptions.
	 */
	protected void onClickRightTitleBtn() {
		Intent data = new Intent();
		optionSettings = collectOptions();
		data.putExtra("extra_option_setting", (optionSettings == null ? "" : optionSettings.toString()));
		setResult(RESULT_OK, data);
		finish();
		ActivityUtils.onActivityFinish(this);
	}

	/**
	 * Without an intent the fields keep their defaults: an empty array, Create mode and a null
	 * name.
	 */
	public void loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			String optJSONArray = intent.getStringExtra("extra_option_setting");
			// A missing or empty extra skips parsing, and malformed JSON is logged and ignored,
			// leaving optionSettings unchanged.
			if (!TextUtils.isEmpty(optJSONArray)) {
				try {
					JsonArray options = new JsonParser().parse(optJSONArray).getAsJsonArray();
					if (options != null) {
						ApplyRequestHelper.clearArray(this.optionSettings);
						this.optionSettings.addAll(options);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			String mode = intent.getStringExtra("extra_create_or_edit");
			if (!TextUtils.isEmpty(mode)) {
				// The value must be exactly "Create" or "Edit", because Mode.valueOf throws for
				// any other text.
				this.mode = Mode.valueOf(mode);
			}
			this.workflowName = intent.getStringExtra("extra_workflow_name");
		}
	}

	protected abstract void initLayout();

	protected abstract void initEvents();

	protected abstract void initData();

	protected abstract JsonArray collectOptions();

	protected abstract void saveOptions();

	/**
	 * Back behaves like the left title button, so settings are saved and returned instead of
	 * discarded.
	 */
	@Override
	public void onBackPressed() {
		onClickLeftTitleBtn();
	}

	/***********************************************************
	 * 公共方法抽取开始
	 **********************************************************/
	protected void bindAllowBlankField(int index, JsonObject itemSettings, TextFieldView textFiled) {
		// Starts at 2, the not-shown choice, which is used when the item has no settings. With
		// settings, allowBlank true gives 0 and false gives 1. That index becomes both the label
		// and the tag that setupFieldClick later passes to the picker.
		int selectedAllowBlack = 2;
		if (itemSettings != null) {
			if (itemSettings.get("allowBlank").getAsBoolean()) {
				selectedAllowBlack = 0;
			} else {
				selectedAllowBlack = 1;
			}
		}
		textFiled.setTextItemValue(getAllowBlankLabel(selectedAllowBlack));
		textFiled.setTag(selectedAllowBlack);
	}
	/***********************************************************
	 * 公共方法抽取结束
	 **********************************************************/
}
