/*
 * A base activity for permission settings screens. Subclasses assign titleBar and then call
 * readExtras, which takes an optional title and a permission type from the launching intent.
 * Clicks on the left title button and on look_recode are routed to goBack and openRecord. The back
 * key also goes through goBack, so a subclass that overrides goBack or openRecord changes every
 * path that leads to it.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class BasePermissionActivity extends BaseUmengStatisActivity implements View.OnClickListener {

	private static final String TAG3 = BasePermissionActivity.class.getSimpleName();

	protected TitleBar titleBar;

	protected LegWorkPermission.PermissionType permissionType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * titleBar must already be assigned, because a non-empty title is written into it.
	 * permissionType is null when the intent carries no permission_type extra, and openRecord
	 * passes that null on unchanged.
	 */
	public void readExtras() {
		String title = getIntent().getStringExtra("permission_manager_title");
		if (!TextUtils.isEmpty(title)) {
			titleBar.setCenterTextValue(title);
		}
		permissionType = (LegWorkPermission.PermissionType) getIntent().getSerializableExtra("permission_type");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_legwrk_visit_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:// title左侧按钮
			goBack();
			break;
		case R.id.look_recode:
			openRecord();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开列表界面
	 */
	protected void openRecord() {
		Intent intent = new Intent(this, LegWrkPermissionRecordActivity.class);
		intent.putExtra("data", permissionType);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * 返回上一界面
	 */
	protected void goBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
