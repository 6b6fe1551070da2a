/*
 * Refund creation screen over the shared back-payment create screen. It inflates the refund
 * layout, builds a cancel/finish title bar and picks the centre title from hasOrder. Once setup is
 * done, the refund controller from createController is asked to load approval data. getLogTag
 * gives the class's simple name.
 */
package com.garsadex.pocket.crm_backpay.activity.refund;

import android.widget.TextView;

import com.garsadex.pocket.crm_backpay.activity.CrmBpBaseNewCreateActivity;
import com.garsadex.pocket.crm_backpay.controller.CrmBpController;
import com.garsadex.pocket.crm_backpay.controller.CrmBpRefundController;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 退款添加页面
 */
public class CrmRefundNewCreateActivity extends CrmBpBaseNewCreateActivity {
    private static final String TAG = CrmRefundNewCreateActivity.class.getSimpleName();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_create_refund);
        titleBar = TitleBar
                .create(this, this, this, this, R.string.crm_refund_add, this,
                        this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                        TextView.class, R.string.finish);
        // hasOrder is read here, so its value when initViews runs sets the title: false keeps
        // crm_refund_add, true switches to crm_refund_new_crate.
        if (!hasOrder) {
            titleBar.setCenterTextResource(R.string.crm_refund_add);
        } else {
            titleBar.setCenterTextResource(R.string.crm_refund_new_crate);
        }
    }

	@Override
    protected void onSetupFinished() {
		// Uses controller, so createController must already have supplied it; 0 and 3 are passed
		// as given.
		controller.loadApproval(0, 3);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

	@Override
	protected CrmBpController createController() {
		return new CrmBpRefundController(this);
	}
}
