/*
 * Creates a contract from the shared edit form. The customer and order come from intent extras or
 * from two pickers, and the form builds the contract that ContractListDataHelper.createContract
 * sends. Choosing a different customer clears the chosen order and owner and shows the order
 * picker again. A ContactEvent on the event bus either closes the screen on success or shows an
 * error toast. The activity adds itself to ActivityUtils in onCreate and removes itself in finish
 * and after cancel.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.crm_contract.vo.OrderCustomerLineVo;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrmContractCreateActivity extends BaseCrmContractEditActivity {

    /**
     * True when the extras contain extra_order_id, even if its value is 0. It also hides the order
     * picker.
     */
    protected boolean hasOrderId;
    protected OrderCustomerLineVo defaultCustomer;
    protected String customerName;
    /**
     * Passed to buildContract. It comes from extra_owner_id or from the chosen order, and is reset
     * to 0 when the customer changes.
     */
    protected long ownerId;

    ViewGroup orderPickerLayout;
    TextImageNormalForm customerPicker;
    TextImageNormalForm orderPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);
    }


    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        ActivityUtils.removeActivity(this);
    }

    @Override
    protected Intent parseIntentExtras(Intent queryIntent) {
        // getExtras is checked before the key lookup, so an intent with no extras just gives
        // false.
        hasOrderId = queryIntent.getExtras() != null && queryIntent.getExtras().containsKey("extra_order_id");
        if(queryIntent.getExtras() != null){
            // The default customer sets customerId and customerName first. If an order id is also
            // present, the block below replaces both with extra_customer_id and
            // extra_customer_name.
            defaultCustomer = queryIntent.getParcelableExtra("extra_default_customer");
            if(defaultCustomer != null){
                customerId = defaultCustomer.customerId;
                customerName = defaultCustomer.customerName;
            }
        }
        if(hasOrderId){
            setOrderAndCustomerIds(queryIntent.getLongExtra("extra_order_id",0),queryIntent.getLongExtra("extra_customer_id",0));
            ownerId = queryIntent.getLongExtra("extra_owner_id",0);
            customerName = queryIntent.getStringExtra("extra_customer_name");
        }
        return super.parseIntentExtras(queryIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are dropped completely and never reach the superclass.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // 选择订单
                case 1001:
                    // The chosen order gives the order id, the text shown in the picker and the
                    // owner. A null selection only logs and leaves the previous values.
                    CrmOrderLineVo line = data.getParcelableExtra("extra_data");
                    if(line != null) {
                        orderId = line.order.serverId;
                        orderPicker.setValue(line.order.snumber);
                        ownerId = line.order.ownerPid;
                    }else{
                        AppLogger.info("CrmContractCreateActivity","choose order failed : order selected is null");
                    }
                    break;
                // 选择客户
                case 10104:
                    applyCustomerResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        orderPickerLayout = (ViewGroup) findViewById(R.id.orderPickerLayout);
        customerPicker = (TextImageNormalForm) findViewById(R.id.tinf_customer_picker);
        orderPicker = (TextImageNormalForm) findViewById(R.id.tinf_order_picker);
        // A customer passed in is fixed: the picker is disabled and shows its name. Otherwise the
        // picker opens the customer selector on click.
        if(defaultCustomer == null){
            customerPicker.setOnClickListener(this);
        }else {
            customerPicker.setEditable(false);
            customerPicker.setEnabled(false);
            customerPicker.setValue(customerName);
        }
        orderPicker.setOnClickListener(this);
        if (hasOrderId) {
            orderPickerLayout.setVisibility(View.GONE);
        } else {
            orderPickerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_contract_create);
    }


    @Override
    protected int getExitWarningResId() {
        return R.string.promote_cancle_creating_contract_warning;
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return hasEditedData();
    }

    @Override
    protected void submitContract() {
        // Built from the current ids. Progress is shown by the base class, and the ContactEvent
        // handler below reacts to the result.
        ContractListDataHelper.createContract(buildView.buildContract(orderId,customerId,ownerId,customerName));
    }

    @Override
    protected boolean isInputValid() {
        boolean isValid = false;
        // Checks run in order: customer, then order, then the form. Only the first failure shows a
        // toast; for example, customerId 0 reports the missing customer even if orderId is also 0.
        if(customerId<=0){
            showCenterToastById(R.string.contract_customer_no_exist_warning);
        } else if (orderId <= 0) {
            showCenterToastById(R.string.contracts_order_no_exist_warning);
        } else {
            isValid = buildView.checkValid();
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tinf_customer_picker:
                ContractNavigator.startOrderCustomerSelect(this,10104,"",0);
                break;
            case R.id.tinf_order_picker:
                // An order can only be picked after a customer, because the selector is filtered
                // by customerId.
                if(customerId<=0){
                    showCenterToastById(R.string.contract_choose_custom_name_order);
                    return;
                }
                // This fixed list of flow values is passed to the order selector together with the
                // customer.
                ArrayList<Integer> flows = new ArrayList<>(Arrays.asList(new Integer[]{
                        1,
                        2,
                        3,
                        5
                }));
                CrmOrderLauncher.startSelectForResult(this, customerId, 1001, flows);
                break;
        }
    }

    /**
     * 检查除了预加载的客户之外有没有编辑过数据
     */
    protected boolean hasEditedData() {
        // Values supplied at launch do not count as edits. With a default customer and no form
        // changes, choosing order 42 makes this true. With an order passed at launch, only form
        // changes count.
        boolean result = true;
        if (hasOrderId) {
            result = !buildView.isUnchanged();
        } else if(defaultCustomer!= null) {
            result = !buildView.isUnchanged() || orderId > 0;
        }else {
            result =!buildView.isUnchanged() || customerId > 0 || orderId > 0;
        }
        return result;
    }

    protected void applyCustomerResult(Intent data) {
        OrderCustomerLineVo line = data.getParcelableExtra("SELECTED_ORDER_CUSTOMER");
        // Choosing the same customer again changes nothing. A different customer clears the order
        // and owner and shows the order picker, even when the launch intent had hidden it.
        if (line != null && line.customerId != customerId) {
            customerId = line.customerId;
            customerName = line.customerName;
            customerPicker.setValue(line.customerName);
            orderId = 0;
            ownerId = 0;
            orderPicker.setValue("");
            hasOrderId = false;
            orderPickerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactEvent event) {
        // Events that arrive after the screen is finishing are ignored. A failure shows a toast
        // for the error code and keeps the form open.
        if (isFinishing() || isActivityDestroyed())
            return;
        dismissLoadingSafely();
        if (!event.success) {
            ErrorMessages errorMessages = new ErrorMessages();
            errorMessages.showErrorToast(this, event.errorCode);
        } else {
            finish();
        }
    }
}
