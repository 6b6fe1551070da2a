/*
 * Refund edit screen on top of the shared back-payment edit screen. It inflates the refund layout
 * and builds a title bar with cancel on the left and finish on the right. It plugs in a
 * CrmBpRefundController, reports form mode 3, and gives the refund-deleted text as its empty text.
 */
package com.garsadex.pocket.crm_backpay.activity.refund;

import android.widget.TextView;

import com.garsadex.pocket.crm_backpay.activity.CrmBpBaseEditActivity;
import com.garsadex.pocket.crm_backpay.controller.CrmBpController;
import com.garsadex.pocket.crm_backpay.controller.CrmBpRefundController;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CrmRefundEditActivity extends CrmBpBaseEditActivity {
    private static final String TAG = CrmRefundEditActivity.class.getSimpleName();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_create_refund);
        // The created title bar is kept in loadingView.
        loadingView = TitleBar.create(this, this, this, this, R.string.crm_refund_edit,
                this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.finish);
    }

    @Override
    protected CrmBpController createController() {
        return new CrmBpRefundController(this);
    }

    @Override
    protected int getFormMode() {
        // 3 is returned as given; the refund create screen passes the same 3 to loadApproval.
        return 3;
    }

    @Override
    protected String getTitleText() {
        return TAG;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.crm_refund_has_delete);
    }
}
