/*
 * Customer management menu with two entries and a back button that calls goBack. The record entry
 * opens the permission record list through CrmOrderLauncher. The sales setting entry first loads
 * sales stages and opens SetSalesActivity only when that load succeeds.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

public class SalesPermissionActivity extends BasePermissionActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_manager);
		initTitleBar();
		readExtras();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_legwrk_visit_list);
	}

	private void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.customer_manager, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		findViewById(R.id.look_recode).setOnClickListener(this);
		findViewById(R.id.sales_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				goBack();
				break;
			case R.id.look_recode:
				openRecord();
				break;
			case R.id.sales_setting:
				openSalesSetting();
				break;
		}

	}

	/**
	 * A progress indicator is shown in onComplete. If the reply is null or an error, a load-failed
	 * toast is shown, and replies for a closing page are dropped. Otherwise SetSalesActivity is
	 * started on the UI thread.
	 */
	private void openSalesSetting() {
		SalesStageService.loadSalesStages(new CompletionCallback() {
			@Override
			public void onComplete() {
				showProgress(R.string.load_data);
			}

			@Override
			public <T> void deliver(Callback.CallbackInfo<T> info) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				if (info == null || info.error) {
					showToastById(R.string.load_failed);
					return;
				}
				ActivityUtils.runOnUiThread(SalesPermissionActivity.this, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SalesPermissionActivity.this, SetSalesActivity.class);
						startActivity(intent);
					}
				});
			}
		});
	}

	@Override
	protected void openRecord() {
		CrmOrderLauncher.startPermissionRecord(this);
	}
}
