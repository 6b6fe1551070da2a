/*
 * Settings screen for payment-collection fields: it builds the title bar and one form row, and
 * tapping that row opens the payment-method list screen.
 */
package com.garsadex.pocket.crm_backpay.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 回款单字段设置
 */
public class CrmBackpayManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextImageNormalForm typeInfoForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crmbackpay_manager);
		initViews();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.crm_backpay_manager_title, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		typeInfoForm = (TextImageNormalForm) findViewById(R.id.tfv_backpay_info);
		typeInfoForm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The title bar is given this activity as its click listener, so its left button arrives
		// here and closes the screen.
		case R.id.view_title_left:
			finish();
			break;
		case R.id.tfv_backpay_info:
			// No break: control falls through to default, which starts whichever intent was set,
			// so ids without a case start nothing.
			intent = new Intent(this, CrmBackpayTypeListActivity.class);
			// 继续执行,启动intent
		default:
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}
	}
}
