/*
 * Runs the create-order screen on top of the shared order edit base. It loads the manage
 * privilege, the current contact and the local contract properties through numbered background
 * actions. It lets the user add and remove contract sub-forms, and on validation it gathers every
 * enabled form into a CrmOrderInfoVo and sends it to CrmOrderDataProvider.createOrder. The outcome
 * comes back as a CrmOrderInfoResult over EventBus, which opens either a return screen or the new
 * order's detail page before finishing. Contract views use the "contract_<index>" form keys, so
 * contractCount, the container's child order and those keys must stay aligned.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.acl.pojo.AclPrivilege;
import com.garsadex.pocket.acl.service.AclService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_contract.service.CrmContractPropertyService;
import com.garsadex.pocket.crm_contract.wedgit.CrmContractBuildView;
import com.garsadex.pocket.crm_contract.wedgit.CrmRemovableContractBuildView;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.event.CrmOrderInfoResult;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderMyProp;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProperty;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.service.CrmProductThirdService;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.util.StoreUnLimitDialogHelper;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.widget.AttachedFormButton;
import com.garsadex.pocket.uin.widget.TopTipsView;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.ui.PropFieldExtra;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the photo-action and remove listener for every contract view it creates, so both
 * callbacks arrive here carrying the view or tag that fired them.
 */
public class CrmOrderCreateActivity extends CrmOrderBaseEditActivity implements CrmContractBuildView.PhotoActionListener, CrmRemovableContractBuildView.OnRemoveListener {


    /**
     * Created by showTopTips the first time the tips are shown, then reused.
     */
    private View tipsContainer;
    private TopTipsView tipsView;

    protected AttachedFormButton addContractButton;
    /**
     * Customer passed in by the launching intent; null when the extra is absent, and then the
     * customer form stays editable.
     */
    private CustomerLineVo customerVo;
    /**
     * Contract property definitions delivered by action 10202. It is null until loaded, which
     * isContractLoaded uses to block adding contracts, and every new contract view is handed this
     * same list.
     */
    @CollectionType(a = ArrayList.class, b = @CollectionItemType(a = CrmContractProperty.class))
    @SaveInstance
    private ArrayList<CrmContractProperty> contractProperties;
    /**
     * Number of contract views bound under "contract_0" to "contract_(n-1)"; it is saved so
     * restoreContractViews can rebuild that many views.
     */
    @SaveInstance
    private int contractCount;
    /**
     * Null means the on-sale check has not run yet; once action 102 succeeds it caches the answer
     * so later product clicks skip the check.
     */
    @SaveInstance
    private Boolean hasOnSaleProduct;

    /**
     * Tag of the contract view that last started a photo action, saved across recreation so the
     * returning photo result can still find its view.
     */
    @SaveInstance
    private int picTag;
    private int contractSeq;


    @Override
    public String getTitleText() {
        return getString(R.string.create_order);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        customerVo = (CustomerLineVo) intent.getParcelableExtra("extra_custm_vo");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without this registration CrmOrderInfoResult
        // events never reach onEventMainThread.
        EventBus.getDefault().register(this);
        // Paired with the removeActivity call in finish.
        ActivityUtils.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // Looked up on each resume and given this activity as its listener, so clicks land in
        // onClick under afb_add_contract.
        addContractButton = (AttachedFormButton) findViewById(R.id.afb_add_contract);
        addContractButton.setOnClickListener(this);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        contractContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Only the add-contract button is handled here; any other id falls through to the base
        // handler.
        switch (v.getId()) {
            case R.id.afb_add_contract:
                onAddContractClick();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected String getLeaveConfirmText() {
        return getString(R.string.cancel_new);
    }


    protected void onAddContractClick() {
        // Adding is refused until action 10202 has delivered the property list. The key uses the
        // count before incrementing, so the first contract binds as "contract_0" and the count
        // then becomes 1.
        if (isContractLoaded()) {
            bindFormField(addContractView(), "contract_" + contractCount);
            contractCount++;
        } else {
            showCenterToastById(R.string.contract_props_loading_please_wait);
        }
    }


    private CrmRemovableContractBuildView addContractView() {
        // Each new view is wired to the shared image cache, with 10102 as its contract request
        // code and 10103 to 10105 for photo actions. These are the codes onActivityResult routes
        // to dispatchContractResult. The sequence from nextContractSeq starts at 1.
        CrmRemovableContractBuildView contractView = new CrmRemovableContractBuildView(this);
        contractView.setOnRemoveListener(this);
        contractView.getContractBuildView().setImageWorker(imageCache);
        contractView.getContractBuildView().setContractViewId(10102);
        contractView.getContractBuildView().setPhotoConfig(this, nextContractSeq(), 10104, 10103, 10105);
        // The tag comes from the child count before this view is added: the first view gets 0 -
        // 32768 = -32768 and the second gets -32767.
        contractView.getContractBuildView().setUniqueTag(contractContainer.getChildCount() - 32768);
        contractView.getContractBuildView().setProperties(contractProperties);

        contractContainer.addView(contractView);
        // Titles are renumbered after each add so they follow container order.
        updateContractTitles();
        return contractView;
    }

    private void updateContractTitles() {
        // A lone contract gets the single title. With several, each gets the multiple-title base
        // plus its 1-based position, so three views read base+"1", base+"2" and base+"3". An empty
        // container is left alone.
        int cnt = contractContainer.getChildCount();
        if (cnt > 0) {
            if (cnt == 1) {
                ((CrmRemovableContractBuildView) contractContainer.getChildAt(0)).setTitle(getString(R.string.title_of_contract_view_when_single));
            } else {
                String titleBase = getString(R.string.title_of_contract_view_when_multiple);
                for (int i = 1; i <= cnt; i++) {
                    ((CrmRemovableContractBuildView) contractContainer.getChildAt(i - 1)).setTitle(titleBase + i);
                }
            }
        }
    }


    @Override
    public void finish() {
        // Removes this activity from the ActivityUtils registry, pairing with the add in onCreate.
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        // The privilege check runs on every refresh. The owner contact and contract properties
        // load only on a fresh start; on restore, contractProperties comes back through its
        // @SaveInstance mark.
        dispatchAction(10200, 0);
        if (!isRestored()) {
            dispatchAction(10201, 0);
            dispatchAction(10202, 0);
        }
    }


    @Override
    public void onRestoreStart() {
        super.onRestoreStart();
        // Contract views are rebuilt as soon as restoration begins.
        restoreContractViews();
    }

    private void restoreContractViews() {
        // Builds one view per saved contractCount and binds each under the same "contract_<i>" key
        // it had when first added.
        for (int i = 0; i < contractCount; i++) {
            bindFormField(addContractView(), "contract_" + i);
        }
    }


    @Override
    public Object runTask(int action, int flag, Object... params) {
        // Each action code here has a matching branch in onTaskResult that casts the returned
        // value: a Boolean privilege flag, a Contact, a property list or a ProductCheckResult.
        if (action == 10200) {
            return AclService.hasPrivilege(AclPrivilege.PRVLG_MNG_CRM);
        } else if (action == 10201) {
            return ApplicationUtils.getCurrentContact();
        } else if (action == 10202) {
            return CrmContractPropertyService.getPropertyLocal();
        } else if (action == 102) {
            // The holder starts with success true. On an error the callback sets success to false
            // and shows an error toast. When the data is a Boolean it stores that as hasOnSale;
            // any other data leaves hasOnSale false.
            final ProductCheckResult rs = new ProductCheckResult();
            rs.success = true;
            CrmProductThirdService.checkHasOnSaleProduct(new Callback() {
                @Override
                public <T> void deliver(Callback.CallbackInfo<T> info) {
                    if (info.error) {
                        rs.success = false;
                        new ErrorMessages().showErrorToast(CrmOrderCreateActivity.this, info.errorCode);
                    } else if (info.data instanceof Boolean) {
                        rs.hasOnSale = (Boolean) info.data;
                    }
                }
            }, false);
            return rs;
        }
        // Unhandled action codes go to the base class.
        return super.runTask(action, flag, params);
    }

    @Override
    public void onTaskResult(int action, int flag, Object result) {
        if (action == 10200) {
            Boolean suc = (Boolean) result;
            // A null result counts as no privilege and hides the tips.
            showTopTips(suc != null && suc);
        } else if (action == 10201) {
            Contact contact = (Contact) result;
            setOwnerValue(contact);
            // The form is backed up right after the owner value is preset.
            ownerForm.backupWithFormValue();
        } else if (action == 10202) {
            List<CrmContractProperty> props = (List<CrmContractProperty>) result;
            // Always replaced with a fresh list, so even a null result marks the properties as
            // loaded (as empty) and lets contracts be added.
            contractProperties = new ArrayList<CrmContractProperty>();
            if (props != null) {
                contractProperties.addAll(props);
            }
        } else if (action == 102) {
            onRefresh();
            ProductCheckResult checkResult = (ProductCheckResult) result;
            // On failure hasOnSaleProduct stays null, so the next product click runs the check
            // again.
            if (!checkResult.success) {
                showCenterToastById(R.string.operation_fail_and_try_again);
            } else {
                hasOnSaleProduct = checkResult.hasOnSale;
                // With on-sale products, the picker receives the currently selected products under
                // request 10106. Otherwise the no-product picker opens under 10107.
                if (checkResult.hasOnSale) {
                    ProductValue productValue = (ProductValue) productForm.getFormValue();
                    ArrayList<CrmOrderProduct> products = productValue != null ? productValue.products : null;
                    CrmProductNavigator.selectConclude(this, products, 10106);
                } else {
                    CrmProductNavigator.selectNone(this, 10107);
                }
            }
        } else {
            super.onTaskResult(action, flag, result);
        }
    }

    @Override
    protected void onProductFieldClicked() {
        // The first click only starts action 102; its result branch in onTaskResult then opens the
        // picker.
        if (hasOnSaleProduct == null) {
            dispatchAction(102, 0);
        } else {
            ProductValue productValue = (ProductValue) productForm.getFormValue();
            ArrayList<CrmOrderProduct> products = productValue != null ? productValue.products : null;
            if (hasOnSaleProduct) {
                CrmProductNavigator.selectConclude(this, products, 10106);
            } else {
                // On the no-on-sale path, only the first product that is fresh-manual or has a
                // description is passed on. It is null when none matches or the list is empty.
                CrmOrderProduct usableProduct = null;
                if (CollectionUtils.isNotEmpty(products)) {
                    for (CrmOrderProduct product : products) {
                        if (product.isFreshManual() || product.hasDesc()) {
                            usableProduct = product;
                            break;
                        }
                    }
                }
                CrmProductNavigator.selectNoneWithProduct(this, 10107, usableProduct);
            }
        }
    }

    protected boolean isContractLoaded() {
        return contractProperties != null;
    }

    @Override
    protected void onFormsReady() {
        super.onFormsReady();
        // A customer from the intent is preset and locked: it is made neither clickable nor
        // editable, then backed up.
        if (customerVo != null) {
            setCustomerValue(customerVo.customerId, customerVo.customerName);
            custmForm.setClickable(false);
            custmForm.setEditable(false);
            custmForm.backupWithFormValue();
        }

        addContractButton.setVisibility(View.VISIBLE);


        // A restored instance with saved approvalSteps shows them again; otherwise they are
        // loaded.
        if (isRestored() && approvalSteps != null) {
            showApprovalView();
            setApprovalSteps((List) approvalSteps);
        } else {
            loadApprovalSteps();
        }
    }


    @Override
    protected boolean isCustomerRequired() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the base class, so cancelled contract or photo screens are
        // never dispatched to contract views.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // These are the request codes assigned to each contract view in addContractView.
                case 10102:
                case 10103:
                case 10104:
                case 10105:
                    dispatchContractResult(requestCode, resultCode, data);
                    break;

                // 10200 is the request code the tips link uses to open order info settings.
                case 10200:
                    onOrderSettingResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchContractResult(int requestCode, int resultCode, Intent data) {
        // Result 10102 goes to every contract view. Photo results 10103 to 10105 go only to views
        // whose picTag equals the tag stored by onPhotoAction.
        int cnt = contractContainer.getChildCount();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                CrmRemovableContractBuildView contractView = (CrmRemovableContractBuildView) contractContainer.getChildAt(i);
                if (requestCode == 10102 || contractView.getContractBuildView().getPicTag() == picTag) {
                    contractView.getContractBuildView().onFormActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private void onOrderSettingResult(Intent data) {
        reloadOrderSetting();
    }

    private void showTopTips(boolean show) {
        if (show) {
            if (tipsContainer == null) {
                tipsContainer = LayoutInflater.from(this).inflate(R.layout.widget_top_tips_view, getContentLayout(), false);
                tipsView = (TopTipsView) tipsContainer.findViewById(R.id.ttv_top_tips);

                // The two colors pair the normal tip text with the link color for the "click to
                // add more" part.
                String prefix = getString(R.string.order_props_not_enough);
                String tipStr = getString(R.string.click_to_add_more);
                tipsView.setText(prefix + tipStr);
                int normalTxtColor = getResources().getColor(R.color.top_tips_txt_normal_color);
                int tipsColor = getResources().getColor(R.color.public_link_text_color_for_dark_bg);
                int[] colors = new int[]{normalTxtColor, tipsColor};
                int[] endIndices = new int[]{prefix.length(), tipStr.length()};
                tipsView.setSegmentColors(colors, endIndices);
                // Tapping the tips opens order info settings for result 10200; an OK result
                // reloads the order setting through onOrderSettingResult.
                tipsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrmOrderLauncher.startInfoSettingForResult(CrmOrderCreateActivity.this, 10200);
                    }
                });
            }

            // clearContent runs before the add, so repeated calls do not stack the tips container;
            // hiding just clears.
            clearContent();
            addViewOnFrame(tipsContainer, (FrameLayout.LayoutParams) null);
        } else {
            clearContent();
        }
    }


    @Override
    protected void onValidated() {
        super.onValidated();
        CrmOrderInfoVo orderInfoVo = new CrmOrderInfoVo();
        orderInfoVo.lineVo = new CrmOrderLineVo();
        String customerName = null;
        // customerId stays 0 and customerName stays null when the customer form is disabled or
        // empty. Both are still passed to every buildContract call below.
        long customerId = 0;
        if (isCustmEnabled() && custmForm != null) {
            CustmValue custmEntry = (CustmValue) custmForm.getFormValue();
            if (custmEntry != null) {
                orderInfoVo.lineVo.customer = new Customer();
                orderInfoVo.lineVo.customer.serverId = customerId = custmEntry.customerId;
                orderInfoVo.lineVo.customer.name = customerName = custmEntry.customerName;
            }
        }
        if (isOwnerEnabled()) {
            OwnerValue ownerEntry = (OwnerValue) ownerForm.getFormValue();
            Contact owner = ownerEntry != null ? ownerEntry.contact : null;
            orderInfoVo.lineVo.owner = owner;
        }
        if (isProductEnabled()) {
            ProductValue productEntry = (ProductValue) productForm.getFormValue();
            ArrayList<CrmOrderProduct> productList = productEntry != null ? productEntry.products : null;
            // Products that are fresh-manual or carry a description get productId -1. The objects
            // in the form's own list are changed in place.
            if (productList != null) {
                for (CrmOrderProduct p : productList) {
                    if (p.isFreshManual() || p.hasDesc()) {
                        p.productId = -1;
                    }
                }
            }
            orderInfoVo.lineVo.products = productList;
        }

        orderInfoVo.lineVo.order = new CrmOrder();

        if (isOrderNoEnabled()) {
            orderInfoVo.lineVo.order.snumber = orderNoForm.getValueTrim();
        }

        if (isDateEnabled()) {
            OrderDateValue dateEntry = (OrderDateValue) dateForm.getFormValue();
            if (dateEntry != null) {
                orderInfoVo.lineVo.order.orderedTime = dateEntry.timeMillis;
            }
        }
        if (isSumEnabled()) {
            // The trimmed sum text and "100" go to multiplyToLong. Any exception is only logged,
            // so the order is still submitted without this price assignment.
            try {
                orderInfoVo.lineVo.order.price = NumberUtils.multiplyToLong(sumForm.getValueTrim(), "100");
            } catch (Exception e) {
                logMessage(Log.getStackTraceString(e));
            }
        }
        List<CrmOrderMyProp> orderMyProps = null;
        // Only changed optional properties are collected here. Changed remark properties are
        // appended after them into the same list, which stays null when neither layout has
        // changes.
        List<PropFieldExtra> fieldExtras = optionalLayout.getPropsChanged();
        if (CollectionUtils.isNotEmpty(fieldExtras)) {
            List<CrmOrderProperty> props = new ArrayList<>();
            for (PropFieldExtra fe : fieldExtras) {
                props.add((CrmOrderProperty) fe);
            }
            List<CrmOrderMyProp> myProps = CrmOrderMyProp.fromPropertyList(props);
            if (CollectionUtils.isNotEmpty(myProps)) {
                orderMyProps = new ArrayList<>(myProps);
            }
        }

        if (isRemarkEnabled() && remarkLayout != null) {
            List<PropFieldExtra> remarkExtras = remarkLayout.getPropsChanged();
            if (CollectionUtils.isNotEmpty(remarkExtras)) {
                List<CrmOrderProperty> props = new ArrayList<>();
                for (PropFieldExtra fe : remarkExtras) {
                    props.add((CrmOrderProperty) fe);
                }
                List<CrmOrderMyProp> remarkMyProps = CrmOrderMyProp.fromPropertyList(props);
                if (orderMyProps == null) {
                    orderMyProps = new ArrayList<>();
                }
                orderMyProps.addAll(remarkMyProps);
            }
        }
        orderInfoVo.myPropList = orderMyProps;

        // One contract is built per view, in container order, each with the customer id and name
        // gathered above.
        if (contractContainer.getChildCount() > 0) {
            List<CrmContract> contracts = new ArrayList<>();
            for (int i = 0; i < contractContainer.getChildCount(); i++) {
                CrmRemovableContractBuildView contractView = (CrmRemovableContractBuildView) contractContainer.getChildAt(i);
                contracts.add(contractView.getContractBuildView().buildContract(0L, customerId, 0L, customerName));
            }
            orderInfoVo.contracts = contracts;
        }

        // The submission outcome arrives later as a CrmOrderInfoResult handled in
        // onEventMainThread.
        showProgress(R.string.submitting);
        CrmOrderDataProvider.createOrder(orderInfoVo);
    }


    @Subscribe
    public void onEventMainThread(Object ev) {
        logMessage("onEventMainThread CrmOrderCreateEvent");
        if (ev instanceof CrmOrderInfoResult) {
            final CrmOrderInfoResult result = (CrmOrderInfoResult) ev;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isActivityDestroyed()) {
                        onRefresh();
                        // A non-null total takes priority over the success flag and shows the
                        // store limit dialog with that total.
                        if (result.total != null) {
                            StoreUnLimitDialogHelper.createLimitDialog(CrmOrderCreateActivity.this, 3, result.total).show();
                        } else if (!result.success) {
                            logMessage("create order failed  code " + result.errorCode);
                            new ErrorMessages().showErrorToast(CrmOrderCreateActivity.this, result.errorCode);
                        } else {
                            CrmOrderInfoVo orderInfo = (CrmOrderInfoVo) result.data;
                            if (orderInfo != null) {

                                // On success, a return activity, if one is set, is started with
                                // clear-top, and the main list also gets the return-to-root extra.
                                // Otherwise the new order's detail page opens with fromTag 1.
                                // Either way this screen finishes; null data leaves it open.
                                Class returnClass = getReturnActivity();
                                if (returnClass != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(CrmOrderCreateActivity.this, returnClass);
                                    if (returnClass == CrmOrderMainListActivity.class) {
                                        intent.putExtra("is_return_root_maintivity", true);
                                    }
                                    IntentManager.startIntentClearTop(CrmOrderCreateActivity.this, intent);
                                } else {
                                    CrmOrderLauncher.CrmOrderLaunchParams params = new CrmOrderLauncher.CrmOrderLaunchParams();
                                    params.order = orderInfo.lineVo;
                                    params.orderSid = params.order.order.serverId;
                                    params.fromTag = 1;
                                    CrmOrderLauncher.startInfo(CrmOrderCreateActivity.this, params);
                                }
                                CrmOrderCreateActivity.this.finish();
                            } else {
                                logMessage("event.data == null");
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRemove(CrmRemovableContractBuildView contractView) {
        // The order of steps matters. The view is removed first, so removeContractFields sees the
        // reduced child count. contractCount then drops to match before the titles are renumbered.
        int idx = contractContainer.indexOfChild(contractView);
        contractContainer.removeViewAt(idx);
        removeContractFields(idx);
        contractCount--;
        updateContractTitles();
    }


    // Unbinds the form keys from the removed position on and rebinds the remaining contract views under their new indices.
    private void removeContractFields(int startRemovalIdx) {
        // The upper bound is the new child count plus one, which is the old last index. With three
        // contracts and index 1 removed, two remain, and keys "contract_1" and "contract_2" are
        // unbound.
        for (int i = startRemovalIdx; i < contractContainer.getChildCount() + 1; i++) {
            String formKey = "contract_" + i;
            setTitleText(formKey); // the base method that unbinds a form field (frame.removeForm)
        }
        int startRebindIdx = startRemovalIdx;
        // Views from the removed index on are rebound under their new positions; in that example
        // the former third view becomes "contract_1".
        for (int i = startRebindIdx; i < contractContainer.getChildCount(); i++) {
            String formKey = "contract_" + i;
            bindFormField((StateSaveable) contractContainer.getChildAt(i), formKey);
        }
    }

    private int nextContractSeq() {
        // Pre-increment, so the first value is 1 and each call returns a new number.
        return ++contractSeq;
    }

    @Override
    protected String getLoggingTag() {
        return "CrmOrderCreateActivity";
    }

    @Override
    public void onPhotoAction(int tag) {
        // Records which contract view started the photo action, so dispatchContractResult can
        // route the returning result to it.
        picTag = tag;
    }


    /**
     * Filled by the product-check callback in runTask and read by the action 102 branch of
     * onTaskResult.
     */
    private class ProductCheckResult {
        boolean success;
        boolean hasOnSale;
    }
}
