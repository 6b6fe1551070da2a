/*
 * Configures the payment-record edit screen on CrmBpBaseEditActivity with the shared create
 * layout, a title bar showing bp_edit with cancel and finish items, a CrmBpController, form mode
 * 2, and backpay_has_delete as the empty text.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.widget.TextView;

import com.garsadex.pocket.crm_backpay.controller.CrmBpController;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 编辑回款页面
 */
public class CrmBpEditActivity extends CrmBpBaseEditActivity {
    private static final String TAG = CrmBpEditActivity.class.getSimpleName();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_create_bp);
        loadingView = TitleBar.create(this, this,this, this, R.string.bp_edit , this,TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,TextView.class, R.string.finish );

    }

    @Override
    protected CrmBpController createController() {
        return new CrmBpController(this);
    }

    @Override
    protected int getFormMode() {
        return 2;
    }

    @Override
    protected String getTitleText() {
        // Returns the simple class name, "CrmBpEditActivity", as the title text.
        return TAG;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.backpay_has_delete);
    }
}
