/*
 * Edits an existing order: the id comes from the intent, onFormsReady locks the customer form and
 * starts the load task, and the loaded order fills the forms, each of which then backs up its
 * value as the unchanged baseline. On validation a modify request is built that carries only
 * fields whose form is enabled and reports a change, each with its own change flag, plus changed
 * custom properties and their ids. If nothing changed the screen just closes; otherwise the
 * request runs as a task, and success posts the updated row on the event bus and closes. A failed
 * load shows an error toast and closes.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.util.Log;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.event.IndexedOrderLine;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderMyProp;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProperty;
import com.garsadex.pocket.crm_order.req.CrmOrderModifyReq;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyReq;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyRsp;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.ui.PropFieldExtra;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改订单: the order's fields are loaded from the server into the edit forms; on finish only the
 * fields that changed are sent. The customer of an order cannot be changed.
 */
public class CrmOrderModifyActivity extends CrmOrderBaseEditActivity {

    /**
     * Action ids for dispatchAction; runTask and onTaskResult branch on them and pass any other
     * action to the base class.
     */
    private static final int CMD_LOAD_ORDER = 10300;
    private static final int CMD_MODIFY_ORDER = 10301;

    /**
     * Read from extra "extra_order_sid", 0 when absent; used both to load the order and as the id
     * in the modify request.
     */
    private long orderSid;
    /** The order as loaded, the baseline of the changes. */
    private CrmOrderInfoVo loadedOrder;

    @Override
    public String getTitleText() {
        return getString(R.string.crm_order_modify_title);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        orderSid = intent.getLongExtra("extra_order_sid", 0L);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected boolean isCustomerRequired() {
        // The customer counts as required although its form is locked, so its value can only come
        // from the loaded order.
        return true;
    }

    @Override
    protected String getLeaveConfirmText() {
        return getString(R.string.confirm_to_giveup_modify);
    }

    @Override
    protected void onFormsReady() {
        super.onFormsReady();
        // The customer belongs to the order and stays as it is.
        custmForm.setClickable(false);
        custmForm.setEditable(false);
        // Once an order has been loaded, a later onFormsReady call does not fetch it again, so the
        // user's edits are not replaced by server values.
        if (loadedOrder == null) {
            dispatchAction(CMD_LOAD_ORDER, 0);
        }
    }

    @Override
    public Object runTask(int action, int mode, Object... params) {
        if (action == CMD_LOAD_ORDER) {
            // The callback copies error flag and code, and on success the data as CrmOrderInfoVo,
            // into result, which is returned as the task value read by onTaskResult.
            final Callback.CallbackInfo<CrmOrderInfoVo> result = new Callback.CallbackInfo<CrmOrderInfoVo>();
            CrmOrderDataProvider.getOrderInfoNet(orderSid, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    result.error = info.error;
                    result.errorCode = info.errorCode;
                    if (!info.error) {
                        result.data = (CrmOrderInfoVo) info.data;
                    }
                }
            });
            return result;
        } else if (action == CMD_MODIFY_ORDER) {
            final Callback.CallbackInfo<PB_OrderModifyRsp> result = new Callback.CallbackInfo<PB_OrderModifyRsp>();
            // params[0] is the request built in onValidated; if it yields no protobuf request,
            // error code 10 is returned and the API is not called.
            PB_OrderModifyReq req = ((CrmOrderModifyReq) params[0]).toPbModifyReq();
            if (req == null) {
                result.error = true;
                result.errorCode = 10;
                return result;
            }
            // An exception from modifyOrder is logged and turned into error code 10, so
            // onTaskResult still gets an error result rather than nothing.
            try {
                CrmOrderApi.modifyOrder(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        if (!info.error) {
                            result.data = (PB_OrderModifyRsp) info.data;
                        }
                    }
                });
            } catch (Exception e) {
                logMessage(Log.getStackTraceString(e));
                result.error = true;
                result.errorCode = 10;
            }
            return result;
        }
        return super.runTask(action, mode, params);
    }

    @Override
    public void onTaskResult(int action, int mode, Object result) {
        if (action == CMD_LOAD_ORDER) {
            Callback.CallbackInfo<CrmOrderInfoVo> info = (Callback.CallbackInfo<CrmOrderInfoVo>) result;
            // The load counts as failed unless the info, its line and the line's order all exist,
            // since fillForms reads line.order without a check; with no server error, code 10 is
            // shown.
            if (info.error || info.data == null || info.data.lineVo == null || info.data.lineVo.order == null) {
                new ErrorMessages().showErrorToast(this, info.error ? info.errorCode : 10);
                finish();
                return;
            }
            // Kept as the baseline; onValidated does nothing while this is still null.
            loadedOrder = info.data;
            fillForms(loadedOrder);
        } else if (action == CMD_MODIFY_ORDER) {
            // Runs for every modify result, success or failure, before the outcome is checked.
            onRefresh();
            Callback.CallbackInfo<PB_OrderModifyRsp> info = (Callback.CallbackInfo<PB_OrderModifyRsp>) result;
            PB_OrderModifyRsp rsp = info.data;
            if (info.error || rsp == null) {
                new ErrorMessages().showErrorToast(this, info.error ? info.errorCode : 10);
            } else if (CollectionUtils.isNotEmpty(rsp.fails)) {
                new ErrorMessages().showErrorToast(this, rsp.fails.get(0).result == null ? 10 : rsp.fails.get(0).result);
            } else {
                onModified(rsp);
            }
        } else {
            super.onTaskResult(action, mode, result);
        }
    }

    /** Puts the loaded order into the forms and takes those values as the unchanged state. */
    private void fillForms(CrmOrderInfoVo vo) {
        CrmOrderLineVo line = vo.lineVo;
        CrmOrder order = line.order;
        if (line.customer != null) {
            setCustomerValue(line.customer.serverId, line.customer.name);
        }
        // Backing up right after each set makes the loaded value the baseline for
        // isChangeWithFormValue; a form left unset (no customer, no owner, time 0) backs up its
        // current value instead.
        custmForm.backupWithFormValue();
        if (line.owner != null) {
            setOwnerValue(line.owner);
        }
        ownerForm.backupWithFormValue();
        // The form gets a new list, so adding or removing products there leaves the loaded line's
        // own list as it was.
        setProductValue(line.products != null ? new ArrayList<CrmOrderProduct>(line.products) : null);
        productForm.backupWithFormValue();
        // An ordered time of 0 or less means no date, and the date form is left as it is.
        if (order.orderedTime > 0) {
            setDateValue(TimeUtils.formatTime(order.orderedTime, TimeUtils.DATE_PATTERN, TimeUtils.getTimeZone()),
                    order.orderedTime);
        }
        dateForm.backupWithFormValue();
        // The price is held in hundredths: 12345 becomes "123.45", and 500 becomes "5.00" since
        // movePointLeft keeps two decimals.
        sumForm.setValue(BigDecimal.valueOf(order.price).movePointLeft(2).toPlainString());
        sumForm.backupWithFormValue();
        orderNoForm.setValue(order.snumber);
        orderNoForm.backupWithFormValue();

        // The order's own values of the custom fields go into the field settings shown.
        if (orderSetting != null && orderSetting.propertys != null && CollectionUtils.isNotEmpty(vo.myPropList)) {
            List<PropFieldExtra> optional = new ArrayList<PropFieldExtra>();
            List<PropFieldExtra> remark = new ArrayList<PropFieldExtra>();
            for (CrmOrderProperty setting : orderSetting.propertys) {
                // Closed settings and those with ids 1 through 5 are left out of both custom
                // layouts.
                if (!setting.isOpen() || (setting.id >= 1 && setting.id <= 5)) {
                    continue;
                }
                // A copy, so the stored settings keep no order's values.
                CrmOrderProperty prop = (CrmOrderProperty) setting.clone();
                // If several values carry the same property id, the last one wins; a setting with
                // no matching value keeps the clone's own data.
                for (CrmOrderMyProp value : vo.myPropList) {
                    if (value != null && value.propId == prop.id) {
                        prop.data = value.inputItem;
                        prop.selectedValue = value.selectItem;
                    }
                }
                // Id 57 goes to the remark layout, every other kept setting to the optional
                // layout.
                if (prop.id == 57) {
                    remark.add(prop);
                } else {
                    optional.add(prop);
                }
            }
            // An empty list does not call updateProps, so the layout keeps the props it had.
            if (!optional.isEmpty()) {
                optionalLayout.updateProps(optional);
            }
            if (!remark.isEmpty() && isRemarkEnabled()) {
                remarkLayout.updateProps(remark);
            }
        }
    }

    @Override
    protected void onValidated() {
        super.onValidated();
        if (loadedOrder == null) {
            return;
        }
        // The order is named by orderSid twice: as the request's orderId and as the embedded
        // order's serverId.
        CrmOrderModifyReq req = new CrmOrderModifyReq();
        req.orderId = orderSid;
        req.infoVo = new CrmOrderInfoVo();
        req.infoVo.lineVo = new CrmOrderLineVo();
        req.infoVo.lineVo.order = new CrmOrder();
        req.infoVo.lineVo.order.serverId = orderSid;

        if (isOrderNoEnabled() && orderNoForm.isChangeWithFormValue()) {
            req.changeSnumber = true;
            req.infoVo.lineVo.order.snumber = orderNoForm.getValueTrim();
        }
        // The typed sum is turned back into hundredths, so "123.45" times "100" gives 12345; if
        // that throws, the error is logged and changePrice is not set, so no price is sent.
        if (isSumEnabled() && sumForm.isChangeWithFormValue()) {
            try {
                req.infoVo.lineVo.order.price = NumberUtils.multiplyToLong(sumForm.getValueTrim(), "100");
                req.changePrice = true;
            } catch (Exception e) {
                logMessage(Log.getStackTraceString(e));
            }
        }
        if (isDateEnabled() && dateForm.isChangeWithFormValue()) {
            // A date counts only when the form holds a value, so a cleared date is not sent.
            OrderDateValue date = (OrderDateValue) dateForm.getFormValue();
            if (date != null) {
                req.changeOrderedTime = true;
                req.infoVo.lineVo.order.orderedTime = date.timeMillis;
            }
        }
        if (isOwnerEnabled() && ownerForm.isChangeWithFormValue()) {
            // An owner change is sent only with a contact; otherwise the owner is left out of the
            // request.
            OwnerValue owner = (OwnerValue) ownerForm.getFormValue();
            if (owner != null && owner.contact != null) {
                req.changeOwner = true;
                req.infoVo.lineVo.owner = owner.contact;
            }
        }
        if (isProductEnabled() && productForm.isChangeWithFormValue()) {
            ProductValue products = (ProductValue) productForm.getFormValue();
            ArrayList<CrmOrderProduct> list = products != null ? products.products : null;
            if (list != null) {
                for (CrmOrderProduct p : list) {
                    // Products entered by hand or with a description are sent with id -1, as on create.
                    if (p.isFreshManual() || p.hasDesc()) {
                        p.productId = -1;
                    }
                }
            }
            // Set even when the list is null, so the request then carries the change flag with a
            // null product list.
            req.changeProduct = true;
            req.infoVo.lineVo.products = list;
        }

        // Changed properties from the optional layout, and from the remark layout only when
        // remarks are enabled and it exists.
        List<CrmOrderProperty> changed = new ArrayList<CrmOrderProperty>();
        addChangedProps(optionalLayout.getPropsChanged(), changed);
        if (isRemarkEnabled() && remarkLayout != null) {
            addChangedProps(remarkLayout.getPropsChanged(), changed);
        }
        if (!changed.isEmpty()) {
            req.infoVo.myPropList = CrmOrderMyProp.fromPropertyList(changed);
            // The ids follow the same order as the changed properties turned into myPropList.
            req.propertyIds = new ArrayList<Integer>();
            for (CrmOrderProperty p : changed) {
                req.propertyIds.add(p.id);
            }
        }

        // propertyIds is created only when some property changed, so null here means none did.
        if (!req.changeSnumber && !req.changePrice && !req.changeOrderedTime && !req.changeOwner
                && !req.changeProduct && req.propertyIds == null) {
            // Nothing changed: there is nothing to send.
            finish();
            return;
        }
        showProgress(R.string.submitting);
        dispatchAction(CMD_MODIFY_ORDER, 0, req);
    }

    /**
     * A null list adds nothing, and entries that are not CrmOrderProperty are dropped.
     */
    private static void addChangedProps(List<PropFieldExtra> from, List<CrmOrderProperty> to) {
        if (from != null) {
            for (PropFieldExtra fe : from) {
                if (fe instanceof CrmOrderProperty) {
                    to.add((CrmOrderProperty) fe);
                }
            }
        }
    }

    /** The lists replace the order's row; the caller gets RESULT_OK, or the return screen opens. */
    private void onModified(PB_OrderModifyRsp rsp) {
        // Only the first returned order is used; with none, no event is posted and the screen
        // still closes.
        CrmOrderLineVo line = CollectionUtils.isNotEmpty(rsp.orders) ? CrmOrderLineVo.fromPb(rsp.orders.get(0)) : null;
        if (line != null) {
            EventBus.getDefault().post(new IndexedOrderLine(2, line));
        }
        // With a return activity set, it is opened with clear-top instead of setting a result for
        // the caller.
        Class returnClass = getReturnActivity();
        if (returnClass != null) {
            Intent intent = new Intent(this, returnClass);
            IntentManager.startIntentClearTop(this, intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
