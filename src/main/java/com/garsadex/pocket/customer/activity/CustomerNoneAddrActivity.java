/*
 * Shows the screen used when a customer has no location. The title bar has a back button and a
 * help button, and the permission view's button opens the update screen for the customer given by
 * the "customer_sid" extra, then closes this screen.
 */
package com.garsadex.pocket.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.customer.CustomerHelpData;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 客户定位失败的界面
 */
public class CustomerNoneAddrActivity extends BaseImageCacheActivity implements OnClickListener {
	private PublicUnModifyPermissionView permissionView;
	private long customerSid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_none_addr);

		readExtras();
		initTitleBar();
		initPermissionView();
	}
	
	public void readExtras() {
		// Becomes -1 when the extra is missing, and is passed unchanged to startCustomerUpdate.
		customerSid = getIntent().getLongExtra("customer_sid", -1);
	}

	public void initPermissionView() {
		permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
		permissionView.setBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppRouter.CustomerIntents.startCustomerUpdate(CustomerNoneAddrActivity.this, customerSid);
				// Finishing after starting the update screen removes this screen from the back
				// stack.
				finish();
			}
		});
	}
	
	/**
	 * 顶栏
	 */
	public void initTitleBar() {
		TitleBar.create(this, 
						this, 
						this, 
						this, 
						R.string.nearly_customer, 
						this, 
						ImageButton.class, 
						R.drawable.new_back_btn, 
						TitleBar.LEFT_MARKER, 
						ImageButton.class, 
						R.drawable.workday_unconfig);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// The help button opens a word-explanation screen filled with the near-customer help
			// text.
			AppRouter.startWordExplain(CustomerNoneAddrActivity.this, CustomerHelpData.getNearCustomerWords(this));
			break;

		default:
			break;
		}
	}
}
