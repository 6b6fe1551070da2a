/*
 * Sets up the screen for creating a payment record on CrmBpBaseNewCreateActivity, supplying its
 * layout, title bar, log tag and CrmBpController, then asks the controller for approval data once
 * setup has finished.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.widget.TextView;

import com.garsadex.pocket.crm_backpay.controller.CrmBpController;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 新建回款页面
 */
public class CrmBpCreateActivity extends CrmBpBaseNewCreateActivity {
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_create_bp);
        // Builds the title bar with bp_add as the center text, a cancel text at the left marker
        // and a finish text; the check below then sets the center text again.
        titleBar = TitleBar.create(this, this, this, this, R.string.bp_add , this,this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,TextView.class, R.string.finish );
        // hasOrder (the caller's flag) picks the center title: bp_new when true, bp_add when false.
        if(!hasOrder){
            titleBar.setCenterTextResource(R.string.bp_add);
        }else{
            titleBar.setCenterTextResource(R.string.bp_new);
        }
    }

    @Override
    protected void onSetupFinished() {
        controller.loadApproval(0, 2);
    }

    @Override
    protected String getLogTag() {
        return "CrmBpCreateActivity";
    }

    @Override
    protected CrmBpController createController() {
        return new CrmBpController(this);
    }

}
