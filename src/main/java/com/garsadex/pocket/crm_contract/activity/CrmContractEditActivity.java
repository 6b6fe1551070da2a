/*
 * Edits an existing contract passed in through the intent: the base edit screen's buildView is
 * filled from that detail, and the linked order and customer appear as read-only fields when the
 * load-order extra is set. A missing detail closes the screen at the onShowLoading step. Saving
 * sends an update only when buildView reports changes. A ContactEvent received on the main thread
 * then closes the screen on success or toasts the error, and the same event type marks
 * CrmContractDetailActivity for reload.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.crm_contract.vo.CrmContractDetailVo;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrmContractEditActivity extends BaseCrmContractEditActivity {
    ViewGroup orderPickerLayout = null;
    /**
     * Detail from the intent extra; if it is null or has no contract, loadOrderPicker finishes the
     * screen.
     */
    CrmContractDetailVo contractVo = null;
    /**
     * Set from extra_load_order; decides whether the order picker block is shown.
     */
    private boolean loadOrder = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // Reset before reading, so a missing extras bundle leaves it false.
        this.loadOrder = false;
        if (intent.getExtras() != null) {
            this.loadOrder = intent.getBooleanExtra("extra_load_order", false);
        }
        this.contractVo = (CrmContractDetailVo) intent.getParcelableExtra("extra_contract_entity");
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // Checks the detail and gives its order and customer ids to the base class before the form
        // is filled.
        loadOrderPicker(this.contractVo);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        this.orderPickerLayout = (ViewGroup) findViewById(R.id.orderPickerLayout);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Prefills the form from the passed detail; hasUnsavedChanges and submitContract rely on
        // buildView's change tracking from here on.
        this.buildView.fillDetail(this.contractVo);
        if (this.loadOrder) {
            showOrderPicker();
        } else {
            this.orderPickerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_contract_edit);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
    }

    @Override
    protected int getExitWarningResId() {
        return R.string.promote_cancle_modifing_contract_warning;
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return this.buildView.isChanged();
    }

    @Override
    protected void submitContract() {
        // Without changes no update is sent and the screen just closes.
        CrmContract buildContractFromDetail = this.buildView.buildContractFromDetail(this.contractVo);
        if (this.buildView.isChanged()) {
            ContractListDataHelper.updateContract(buildContractFromDetail);
        } else {
            finish();
        }
    }

    @Override
    protected boolean isInputValid() {
        return this.buildView.checkValid();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bwOrderView:
                // With no linked order line the click does nothing.
                if (this.contractVo.orderLine != null) {
                    CrmOrderLauncher.CrmOrderLaunchParams crmOrderLaunchParams = new CrmOrderLauncher.CrmOrderLaunchParams();
                    crmOrderLaunchParams.order = this.contractVo.orderLine;
                    crmOrderLaunchParams.orderSid = this.contractVo.orderLine.order.serverId;
                    CrmOrderLauncher.startInfo(this, crmOrderLaunchParams);
                    return;
                }
                return;
            default:
                super.onClick(view);
                return;
        }
    }

    /**
     * Logs an error and finishes the screen when the detail or its contract is null; otherwise it
     * passes the contract's order and customer ids to the base class.
     */
    protected void loadOrderPicker(CrmContractDetailVo crmContractDetailVo) {
        if (crmContractDetailVo == null || crmContractDetailVo.contract == null) {
            AppLogger.error("CrmContractEditActivity", "CrmContractDetailVo is null !");
            finish();
            return;
        }
        setOrderAndCustomerIds(crmContractDetailVo.contract.orderId, crmContractDetailVo.contract.customerId);
    }

    /**
     * Hides the picker block when no order line was passed.
     */
    protected void showOrderPicker() {
        if (this.contractVo == null || this.contractVo.orderLine == null) {
            this.orderPickerLayout.setVisibility(View.GONE);
        } else {
            fillOrderForm(this.contractVo.orderLine);
        }
    }

    /**
     * Shows the picker block with both fields disabled and without indicators, so the link cannot
     * be changed here. The customer name is blank when the customer is null or marked deleted.
     */
    public void fillOrderForm(CrmOrderLineVo crmOrderLineVo) {
        this.orderPickerLayout.setVisibility(View.VISIBLE);
        TextImageNormalForm orderForm = (TextImageNormalForm) findViewById(R.id.tinf_order_picker);
        TextImageNormalForm customerForm = (TextImageNormalForm) findViewById(R.id.tinf_customer_picker);
        customerForm.setIndicatorVisible(false);
        customerForm.setEnabled(false);
        if (crmOrderLineVo.customer == null || crmOrderLineVo.customer.isDelete == IsDelete.YES) {
            customerForm.setValue("");
        } else {
            customerForm.setValue(crmOrderLineVo.customer.name);
        }
        orderForm.setIndicatorVisible(false);
        orderForm.setEnabled(false);
        orderForm.setValue(crmOrderLineVo.order.snumber);
    }

    /**
     * Returns true after toasting when the code means the contract was already deleted.
     */
    protected boolean handleDeletedContract(int errorCode) {
        if (errorCode == CommonConstants.ErrorCodes.DELETED) {
            showToast(R.string.error_rpct_ct_has_been_deleted);
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactEvent contactEvent) {
        // Events that arrive while the screen is closing are ignored.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        dismissLoadingSafely();
        // On failure the screen stays open: a deleted contract gets its own toast, and other codes
        // get the generic message.
        if (!contactEvent.success) {
            if (!handleDeletedContract(contactEvent.errorCode)) {
                new ErrorMessages().showErrorToast(this, contactEvent.errorCode);
                return;
            }
            return;
        }
        finish();
    }
}
