/*
 * Shows the organization's name, read from the key-value store under "company". Tapping the name
 * row opens CompanySetting, and the back icon finishes the page; these are the only two ids
 * onClick acts on. The title bar hides its right button and uses a back icon on the left.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.controllers.ActivityTitleBar;
import com.garsadex.procuratorate.R;

public class DisbandCompany extends BaseFragmentActivity implements
		OnClickListener {
	private Button deleteButton;
	private RelativeLayout nameLayout;
	private TextView companyNameText;
	private ActivityTitleBar titleController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disband_company);
		initViews();
		showCompanyName();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		titleController = new ActivityTitleBar(this);
		titleController.setRightVisibility(View.GONE);
		titleController.setTitle(R.string.company_title);
		titleController.setLeftIcon(R.drawable.new_back_btn);
		// The left icon's id is imgbtn_title_left, which is the id onClick checks to finish the
		// page.
		titleController.setLeftClickListener(this);
		nameLayout = (RelativeLayout) findViewById(R.id.linear_name);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		companyNameText = (TextView) findViewById(R.id.txt_company_name);

		deleteButton.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
	}

	/**
	 * 展示公司名称
	 */
	private void showCompanyName() {
		// The same "company" key is read by DisBandCompanySetting for its success message.
		String companyName = MoaApplication.getInstance2().getKvStore().getString("company");
		String did = MoaApplication.getInstance2().getCurrentDid() +"";
		companyNameText.setText(companyName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_title_left:
			DisbandCompany.this.finish();
			break;
		case R.id.linear_name:
			startActivity(new Intent(DisbandCompany.this, CompanySetting.class));
			break;
		default:
			break;
		}

	}
}
