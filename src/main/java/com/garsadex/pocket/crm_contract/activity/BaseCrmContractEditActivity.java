/*
 * Hosts a CrmContractBuildView form for the contract edit screens and routes the title-bar and
 * back actions through four subclass hooks. The form is looked up in onResume2. onLoadFinished2
 * then gives it the image worker, the photo request codes and the locally stored contract
 * properties. Cancel and back ask hasUnsavedChanges and either show a confirm dialog or close the
 * screen. Finish runs isInputValid and, only if it passes, shows progress and calls
 * submitContract. orderId and customerId are shared state that subclasses fill in and pass on when
 * they build the contract.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_contract.service.CrmContractPropertyService;
import com.garsadex.pocket.crm_contract.wedgit.CrmContractBuildView;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCrmContractEditActivity extends BaseActivity {

    /**
     * Assigned in onResume2. onLoadFinished2 and onActivityResult both dereference it, so they
     * rely on that lookup having already happened.
     */
    CrmContractBuildView buildView;
    /**
     * Filled through setOrderAndCustomerIds or written directly by subclasses;
     * CrmContractCreateActivity treats a value of zero or less as not chosen.
     */
    protected long orderId,customerId;

    /**
     * Drives both cancel paths: when true the user must confirm leaving, when false the screen
     * closes straight away.
     */
    protected abstract boolean hasUnsavedChanges();

    protected abstract int getExitWarningResId();

    protected abstract void submitContract();

    /**
     * Expected to show its own message when it fails, because the caller shows nothing on false.
     */
    protected abstract boolean isInputValid();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results resume the image cache and reach the form; any other result code
        // goes straight to the superclass.
        if (resultCode == RESULT_OK) {
            imageCache.setPaused(false);
            // The form is given every OK result. Its boolean return matters only for other codes,
            // where false passes the result on to the superclass.
            switch (requestCode) {
                // 表单中图片相关的请求
                case 10101:
                case 10102:
                case 10103:
                    buildView.onFormActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    // 表单未处理的结果交给父类
                    if (!buildView.onFormActivityResult(requestCode, resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Intent parseIntentExtras(Intent queryIntent) {
        return super.parseIntentExtras(queryIntent);
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        buildView = (CrmContractBuildView) findViewById(R.id.crm_contyract_build_layout);
        // Registers the form for state saving under the key "contractBuildView", so that key must
        // stay stable for saved state to be restored.
        bindFormField((StateSaveable) buildView, "contractBuildView");
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // An existing image worker is kept; the shared image cache is only filled in when the form
        // has none.
        if (buildView.imageWorker == null) {
            buildView.setImageWorker(imageCache);
        }
        // These request codes are the ones onActivityResult hands to the form; changing one here
        // means changing the switch cases too.
        buildView.setPhotoConfig(null, 0, 10103, 10102, 10101);
        // Property definitions come only from local storage here, so the form shows whatever was
        // last stored.
        List<CrmContractProperty> propertyList = CrmContractPropertyService.getPropertyLocal();
        buildView.setProperties(propertyList);
        buildView.setContractViewId(10100);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_finish};
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_crm_contract_edit;
    }


    @Override
    protected void refreshData() {
        super.refreshData();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        }
        super.onClick(v);
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // isInputValid both validates and shows its own toast on failure, so progress is shown only for
        // a form that passed.
        if (isInputValid()) {
            showProgress(R.string.contract_commiting);
            submitContract();
        }
    }

    @Override
    protected void onLeftButtonClick() {
        if (hasUnsavedChanges()) {
            showExitConfirmDialog();
        } else {
            // super.finish bypasses any finish override in a subclass; CrmContractCreateActivity
            // makes up for this by removing itself from ActivityUtils after this call.
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            showExitConfirmDialog();
        } else super.onBackPressed();
    }

    /**
     * Only the positive button gets a listener. It calls finish(), which dispatches to a subclass
     * override if there is one.
     */
    protected void showExitConfirmDialog() {
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        builder.setMessage(getString(getExitWarningResId()))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .create();
        builder.getDialog().show();
    }

    public void setOrderAndCustomerIds(long orderId, long customerId) {
        this.orderId = orderId;
        this.customerId = customerId;
    }


}
