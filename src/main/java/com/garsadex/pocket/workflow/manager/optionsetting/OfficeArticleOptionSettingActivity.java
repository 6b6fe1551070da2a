/*
 * Settings screen for workflow type "15" with no per-field choices: the option list is always an
 * article item, a reason field and a photo field, built from ArticleFields.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.manager.ArticleFields;
import com.garsadex.procuratorate.R;

/**
 * 领用物品流程设置
 */
public class OfficeArticleOptionSettingActivity extends OptionSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workflowType = "15";
		setContentView(R.layout.activity_office_article_option_setting);
		super.initViews();
		titleBar.setCenterTextResource(R.string.office_supplies_option_title);
	}

	/**
	 * Nothing is bound here: none of the init hooks read or set any views or data.
	 */
	@Override
	protected void initLayout() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected JsonArray collectOptions() {
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(ArticleFields.articleItem(true));
		jsonArray.add(ArticleFields.createReasonField(getString(R.string.reason), true));
		jsonArray.add(ArticleFields.createPhotoField(false));
		return jsonArray;
	}

	/**
	 * Rebuilds the same three entries as collectOptions, but only when optionSettings already
	 * exists; a null optionSettings stays null.
	 */
	@Override
	protected void saveOptions() {
		try {
			if (optionSettings != null) {
				JsonArray jsonArray = new JsonArray();
				jsonArray.add(ArticleFields.articleItem(true));
				jsonArray.add(ArticleFields.createReasonField(getString(R.string.reason), true));
				jsonArray.add(ArticleFields.createPhotoField(false));
				optionSettings = jsonArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
