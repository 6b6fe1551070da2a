/*
 * Drives a payment-receipt form on an activity: it binds the form widgets, fills them from a
 * loaded detail or from chooser results, checks the input, and sends either a create request or an
 * edit request through BackpayService. The defaults captured while filling are the baseline that
 * hasUserInput, hasChanges and the per-field is*Changed checks compare against. Those defaults are
 * the money text, date text, pay method, remark, customer name, order number and owner id. These
 * checks decide whether to prompt, skip the request, or which fields to send. Amounts are held as
 * long hundredths and shown divided by 100. The activity is expected to set the mode and type,
 * call the fill methods, forward activity results to the apply* methods, and pair saveState with
 * restoreState across recreation.
 */
package com.garsadex.pocket.crm_backpay.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.validator.FormValidator;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.activity.CrmBpBaseEditActivity;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_backpay.service.CrmBpPaymentConverter;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.vo.OrderCustomerLineVo;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.filter.DecimalInputFilter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.widget.ApprovalShowView;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the single click listener for the retry tip and the chooser rows registered in
 * initViews, routing each click to its chooser or picker.
 */
public class CrmBpController implements View.OnClickListener {

    /**
     * Owning activity: every view lookup, string, toast, dialog and finish goes through it, and
     * saveBpEdit also casts it to CrmBpBaseEditActivity, so the edit path needs that type.
     */
    protected BaseFragmentActivity activity;
    protected LinearLayout titleLayout;
    protected TextView titleView;
    protected TextView bpInfoView;
    protected LinearLayout orderInfoLayout;
    protected TextImageNormalForm customNameForm;
    protected TextImageNormalForm orderInfoForm;
    protected TextEditableForm moneyForm;
    protected TextImageNormalForm dateForm;
    protected TextImageNormalForm payMethodForm;
    protected TextImageNormalForm personForm;
    protected TextEditableForm remarksForm;
    protected View lineView;
    protected ScrollView scrollView;

    // 默认的回款金额
    protected String defaultMoney = "";
    // 默认回款时间
    protected String defaultTime = "";
    // 默认回款方式
    protected String defaultPayMethod = "";
    // 负责人名称
    protected String personName = "";
    // 默认备注
    protected String defaultRemarks = "";
    // 默认客户名称
    protected String defaultCustomName = "";
    // 默认订单编号
    protected String orderSnumber = "";
    // 时间单位“日”
    protected String dayUnit;
    // 时间单位“月”
    protected String monthUnit;
    // 时间单位“年”
    protected String yearUnit;

    // 回款时间
    protected long bpTime;
    /**
     * Action label chosen by updateBpStatus from the record status; it stays empty until a detail
     * has been filled.
     */
    protected String actionText = "";
    // 编辑或修改回款模式
    protected boolean isEditMode = false;

    /**
     * Currently selected payment method; it is replaced by chooser results and restored state, and
     * is copied onto the outgoing record as it stands.
     */
    protected CrmBpPayWay payWay;
    /**
     * The three ids start at -1 to mean nothing chosen; submit copies orderId and customerId only
     * when above -1, while chooseOrder requires customerId above 0.
     */
    protected long ownerId = -1;
    protected long orderId = -1;
    protected long customerId = -1;

    /**
     * Order totals in hundredths, refreshed whenever an order line is filled or an order is
     * chosen; submit uses orderPrice and receivedMoney for its over-amount prompt.
     */
    protected long orderPrice;
    protected long receivedMoney;
    protected long refundedMoney;
    /**
     * Saved in state; restoreState reads it back to lock or unlock the customer and order rows and
     * to decide whether the default texts are restored.
     */
    protected int bpType;
    /**
     * Amount in hundredths of the record being edited, set by fillBp; the edit over-amount check
     * subtracts it because receivedMoney already counts it.
     */
    protected long bpMoney;

    /**
     * True while setLoadingState shows the retry tip in place of the form; handleGiveUp then
     * finishes without looking for changes.
     */
    protected boolean isEmptyTipShown = false;
    public TextView emptyTipView;

    /**
     * Implemented by the host to reload data when the retry tip is tapped.
     */
    public interface OnClickListenerTryLoad {
        public void onClickTryLoad(View v);
    }

    protected OnClickListenerTryLoad tryLoadListener;

    protected Contact contact;

    /**
     * Holds the non-empty rule for the money field that initViews registers.
     */
    protected FormValidator validator = new FormValidator();

    protected ApprovalShowView approvalView;

    /**
     * Cleared once a non-empty approver list has been shown, so later loadApproval calls with a
     * non-zero mode skip the request; mode 0 sets it back to true.
     */
    protected boolean needLoadApproval = true;

    /**
     * Status of the loaded record from updateBpStatus; loadApproval passes workflowId only when it
     * equals 3.
     */
    protected int bpStatus;

    /**
     * Workflow id of the loaded record as text, set in fillBp and sent when loading approvers for
     * status 3.
     */
    protected String workflowId = "";

    protected String logTag = "";

    /**
     * Views are bound straight away, so the activity's content view must already contain every id
     * that initViews looks up.
     */
    public CrmBpController(final BaseFragmentActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Looks up all form widgets by id, routes row clicks to this controller, and configures the
     * money field and the approval view; a missing id would fail at the first method call on the
     * null view.
     */
    protected void initViews() {
        orderInfoLayout = (LinearLayout) activity.findViewById(R.id.layout_bp_order_info);
        customNameForm = (TextImageNormalForm) activity.findViewById(R.id.tv_bp_custom_name);
        orderInfoForm = (TextImageNormalForm) activity.findViewById(R.id.tv_bp_corresponding_order_info);
        payMethodForm = (TextImageNormalForm) activity.findViewById(R.id.tv_bp_method);
        dateForm = (TextImageNormalForm) activity.findViewById(R.id.tv_bp_date);
        personForm = (TextImageNormalForm) activity.findViewById(R.id.tv_bp_person);
        moneyForm = (TextEditableForm) activity.findViewById(R.id.ed_bp_money);
        remarksForm = (TextEditableForm) activity.findViewById(R.id.et_bp_remarks);
        lineView = activity.findViewById(R.id.view_bp_line);
        titleView = (TextView) activity.findViewById(R.id.tv_top_title);
        bpInfoView = (TextView) activity.findViewById(R.id.tv_bp_info);
        titleLayout = (LinearLayout) activity.findViewById(R.id.layout_top_title);
        scrollView = (ScrollView) activity.findViewById(R.id.scrollView);

        emptyTipView = (TextView) activity.findViewById(R.id.empty_bg_tip);

        // Only the retry tip and the five chooser rows get this listener; the money and remark
        // fields are typed into directly.
        emptyTipView.setOnClickListener(this);
        customNameForm.setOnClickListener(this);
        orderInfoForm.setOnClickListener(this);
        payMethodForm.setOnClickListener(this);
        dateForm.setOnClickListener(this);
        personForm.setOnClickListener(this);

        // The decimal filter with arguments 10 and 2, together with the numeric-decimal input
        // type, restricts what can be typed as an amount.
        moneyForm.addFilter(new DecimalInputFilter(10, 2));
        moneyForm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The pattern matches any text of one or more characters, so the only thing this rule
        // rejects is an empty amount, reported with the please-input-money message.
        Validator.Validation validation = new Validator.Validation("(.|\\s)+", activity.getString(R.string.bp_please_input_money));
        List<Validator.Validation> validations = new ArrayList<Validator.Validation>();
        validations.add(validation);
        validator.addValidations(moneyForm, validations);
        // Focus is cleared so the amount field is not active when the form first appears.
        moneyForm.getEditText().clearFocus();


        approvalView = (ApprovalShowView) activity.findViewById(R.id.asv_steps);
        // Gives the approval steps view its special step text, shown alongside the approver list
        // that loadApproval fills later.
        approvalView.setSpecializedText(activity.getString(R.string.commit_bp_info));
    }

    /**
     * Takes the application's current contact as the default owner; personForm's extra is set only
     * when the name is non-empty, and isPersonChanged and hasUserInput compare that extra (0 when
     * unset) with ownerId.
     */
    public void fillDefaultContact() {
        Contact defContact = MoaApplication.getInstance2().getCurrentContact();
        if (defContact != null) {
            ownerId = defContact.serverId;
            personName = defContact.name;
            if (!TextUtils.isEmpty(personName)) {
                personForm.setValue(personName);
                personForm.setExtra(ownerId);
            }
            contact = defContact;
        }
    }

    /**
     * 填充回款详情
     *
     * @param detail
     */
    public void fillDetail(CrmBpDetailVo detail) {
        // A null detail returns at once, leaving the loading state and every field as they were.
        if (detail == null) {
            return;
        }
        // Switches from the retry tip back to the form before filling it.
        setLoadingState(false);
        CrmBp crmBp = detail.bp;
        CrmBpPayWay crmBpPayWay = detail.payWay;
        CrmOrderLineVo crmOrderLineVo = detail.orderLine;

        // The order matters: fillBp sets workflowId and updateBpStatus sets bpStatus, and
        // loadApproval reads both when choosing its request arguments.
        fillBp(crmBp);
        fillPayWay(crmBpPayWay);
        fillOrderLine(crmOrderLineVo);
        updateBpStatus(crmBp);
        // Mode 1 keeps the needLoadApproval guard, so a repeated fill does not reload approvers
        // once a list has been shown; 2 is passed through as the type argument.
        loadApproval(1, 2);
    }

    /**
     * Fills the read-only customer and order rows from the detail's order line; without an order
     * line the whole order block is hidden, but both rows are still locked at the end.
     */
    protected void fillOrderLine(CrmOrderLineVo crmOrderLineVo) {
        if (crmOrderLineVo != null) {
            CrmOrder crmOrder = crmOrderLineVo.order;
            Customer customer = crmOrderLineVo.customer;
            if (crmOrder != null) {
                // Order totals and the baseline order number are copied only when the order has a
                // number; otherwise the row is set to the previous orderSnumber, which starts
                // empty.
                if (!TextUtils.isEmpty(crmOrder.snumber)) {
                    orderSnumber = crmOrder.snumber;
                    orderPrice = crmOrder.price;
                    receivedMoney = crmOrder.diyNoCancelledRpMoney;
                    refundedMoney = crmOrder.diyNoCancelledRefundsMoney;
                    orderId = crmOrder.serverId;
                }
                orderInfoForm.setValue(orderSnumber);
            }
            if (customer != null) {
                // A deleted customer, a blank name and an absent customer all show the
                // has-been-deleted text, and that text becomes defaultCustomName, the baseline
                // hasChanges compares against.
                if (customer.isDelete != null && customer.isDelete == IsDelete.YES) {
                    defaultCustomName = activity.getString(R.string.has_be_deleted);
                } else if (!TextUtils.isEmpty(customer.name)) {
                    defaultCustomName = customer.name;
                } else {
                    defaultCustomName = activity.getString(R.string.has_be_deleted);
                }
                customerId = customer.serverId;
            } else {
                defaultCustomName = activity.getString(R.string.has_be_deleted);
            }
            customNameForm.setValue(defaultCustomName);

        } else {
            orderInfoLayout.setVisibility(View.GONE);

        }
        // 客户，订单都不能修改
        orderInfoForm.setArrowVisible(false);
        customNameForm.setArrowVisible(false);

        orderInfoForm.setEnabled(false);
        customNameForm.setEnabled(false);

    }

    /**
     * Copies the record's amount, date, remark, owner and workflow id into the form and into the
     * default fields that the change checks use as baselines.
     */
    private void fillBp(CrmBp crmBp) {
        if (crmBp != null) {
            bpMoney = crmBp.money;
            // Hundredths become display text, for example money 12345 becomes 123.45; this exact
            // string is the baseline isMoneyChanged compares the trimmed input with.
            defaultMoney = MoneyFormatter.format(bpMoney / 100.0d, 2);
            moneyForm.setValue(defaultMoney);
            // Puts the cursor after the last character so typing continues at the end.
            moneyForm.getEditText().setSelection(defaultMoney.length());
            // The date is formatted with the app time zone, and this text rather than the
            // millisecond value is what isTimeChanged compares.
            defaultTime = TimeUtils.formatTime(crmBp.bpTime, TimeUtils.DATE_FORMAT, TimeUtils
                    .getTimeZone());
            bpTime = crmBp.bpTime;
            dateForm.setValue(defaultTime);
            // The raw millisecond value is kept as the form extra so showDatePicker opens on the
            // record's date.
            dateForm.setExtra(crmBp.bpTime);
            // A blank remark keeps the previous default, which starts as an empty string.
            if (!TextUtils.isEmpty(crmBp.remark)) {
                defaultRemarks = crmBp.remark;
            }
            remarksForm.setValue(defaultRemarks);

            // Looks up the owner contact locally to render the row; ownerId and the extra are both
            // set to ownerPid, so isPersonChanged starts out false.
            Contact ownerContact = ContactService.getContact(crmBp.ownerPid);
            ContactViewUtils.setContactForm(activity, ownerContact, personForm);
            personForm.setExtra(crmBp.ownerPid);
            ownerId = crmBp.ownerPid;
            workflowId = String.valueOf(crmBp.workflowId);
        }

    }

    /**
     * Chooses the header title, its visibility and the action label from the record status; a null
     * record changes nothing.
     */
    protected void updateBpStatus(CrmBp crmBp) {
        if (crmBp != null) {
            bpStatus = crmBp.bpStatus;
            switch (bpStatus) {
                // Status 2 uses the edit title and edit action label.
                case 2:
                    titleView.setText(activity.getString(R.string.bp_edit_top));
                    titleLayout.setVisibility(View.VISIBLE);
                    actionText = activity.getString(R.string.bp_edit);
                    break;
                // Status 3 uses the modify title and modify label, and is also the status for
                // which loadApproval sends workflowId.
                case 3:
                    titleView.setText(activity.getString(R.string.bp_modify_top));
                    titleLayout.setVisibility(View.VISIBLE);
                    actionText = activity.getString(R.string.bp_modify);
                    break;
                // Any other status hides the header but still sets the modify label.
                default:
                    actionText = activity.getString(R.string.bp_modify);
                    titleLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * A null pay way changes nothing; a blank name keeps the previous default text but still
     * replaces payWay.
     */
    protected void fillPayWay(CrmBpPayWay crmBpPayWay) {
        if (crmBpPayWay != null) {
            if (!TextUtils.isEmpty(crmBpPayWay.name)) {
                defaultPayMethod = crmBpPayWay.name;
            }
            payMethodForm.setValue(defaultPayMethod);
            payWay = crmBpPayWay;
        }
    }


    @Override
    public void onClick(final View v) {
        // Routes by view id; clicks on rows that fillOrderLine or fillCustomer disabled are not
        // expected to reach here.
        switch (v.getId()) {
            case R.id.empty_bg_tip:
                if (tryLoadListener != null) {
                    tryLoadListener.onClickTryLoad(v);
                }
                break;
            case R.id.tv_bp_custom_name:
                chooseCustomer();
                break;
            case R.id.tv_bp_corresponding_order_info:
                chooseOrder();
                break;

            case R.id.tv_bp_method:
                choosePayWay();
                break;

            case R.id.tv_bp_date:
                showDatePicker();
                break;
            case R.id.tv_bp_person:
                choosePerson();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the customer selector with request code 1002; the activity must pass the returned
     * intent to applyCustomerResult.
     */
    protected void chooseCustomer() {
        ContractNavigator.startOrderCustomerSelect(
                activity,
                1002,
                activity.getString(R.string.bp_choose_custom),
                2);
    }


    /**
     * Passes the current pay way so the chooser can mark it, with request code 1003; the result
     * comes back through applyPayWayResult.
     */
    protected void choosePayWay() {
        CrmBpNavigator.openBpChoosePayMethod(
                activity, payWay,
                1003);
    }

    /**
     * Opens a single-choice contact chooser that may include the current user and returns a
     * result; the previous owner is pre-selected, and applyChosenContact later reads the choice
     * from the shared roster chooser.
     */
    protected void choosePerson() {
        ChooserParams params = new ChooserParams(activity, 0, getPersonChooserTitle());
        params.singleChoice = true;
        params.allowSelf = true;
        params.showGroups = false;
        params.returnResult = true;
        if (contact != null) {
            params.selectedContacts.add(contact);
        }
        AppRouter.MiscIntents.startChooserFromParam(activity, params);
    }

    protected void chooseOrder() {
        // An order can be chosen only after a customer, because orders are listed for customerId;
        // otherwise a toast asks for the customer first.
        if (!TextUtils.isEmpty(customNameForm.getValue()) && customerId > 0) {
            CrmOrderLauncher.startSelectWithState(activity,
                    customerId, 1001, 2);
        } else {
            activity.showCenterToast(activity.getString(R.string.bp_choose_custom_name_order));
        }
    }


    /**
     * Only choice type 1 is handled, and it applies the contact chooser's selection; other types
     * are ignored.
     */
    public void handleChooseResult(Intent data) {
        int chooseType = data.getIntExtra("has_choose_type", 0);
        if (chooseType == 1) {
            applyChosenContact();
        }
    }

    public void applyChosenContact() {
        // The selection is read from the application-wide roster chooser rather than from the
        // intent, and only the first contact is used.
        List<Contact> contactList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();

        if (CollectionUtils.isNotEmpty(contactList)) {
            Contact contact = contactList.get(0);
            if (contact != null) {
                ownerId = contact.serverId;
                personName = contact.name;
                if (!TextUtils.isEmpty(personName)) {
                    personForm.setValue(contact.name);
                }
                this.contact = contact;
            }
        }

        // The shared selection is cleared whether or not anything was applied, so a later chooser
        // starts empty.
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    /**
     * payWay is overwritten even when the extra is absent, while the row text only changes for a
     * non-empty name.
     */
    public void applyPayWayResult(Intent data) {
        if (data != null) {
            payWay = data.getParcelableExtra("pay_way");
            if (payWay != null) {
                String payWayName = payWay.name;
                if (!TextUtils.isEmpty(payWayName)) {
                    payMethodForm.setValue(payWayName);
                }
            }
        }
    }

    /**
     * Switching to a different customer blanks the displayed order number, so submit in edit mode
     * asks for an order again; orderId and the order totals keep their values until a new order is
     * applied.
     */
    public void applyCustomerResult(Intent data) {
        OrderCustomerLineVo selectedData = data.getParcelableExtra("SELECTED_ORDER_CUSTOMER");
        String customerName = "";
        if (selectedData != null) {
            if (customerId != selectedData.customerId) {
                orderInfoForm.setValue("");
            }

            customerId = selectedData.customerId;
            if (!TextUtils.isEmpty(selectedData.customerName)) {
                customerName = selectedData.customerName;
            }
            customNameForm.setValue(customerName);
        }

    }


    /**
     * Takes the chosen order's number, id and totals from the result; a missing intent, line or
     * order changes nothing.
     */
    public void applyOrderResult(Intent data) {
        if (data != null) {
            CrmOrderLineVo orderLineVo = data.getParcelableExtra("extra_data");
            if (orderLineVo != null) {
                CrmOrder crmOrder = orderLineVo.order;
                if (crmOrder != null) {
                    orderInfoForm.setValue(crmOrder.snumber);
                    orderId = crmOrder.serverId;
                    orderPrice = crmOrder.price;
                    receivedMoney = crmOrder.diyNoCancelledRpMoney;
                    refundedMoney = crmOrder.diyNoCancelledRefundsMoney;
                }
            }

        }
    }

    /**
     * Built on first use and then reused, so the selectable range and formatter are fixed by the
     * date current at first opening.
     */
    private DateTimeWheelDialog wheelDialog;

    protected void showDatePicker() {
        if (wheelDialog == null) {
            Object obj = dateForm.getExtra();
            // Starts from the date held in the row extra, or from the current time corrected by
            // the server offset when no date has been stored.
            long millSecond = obj instanceof Long ? (Long) obj : ApplicationUtils.getServerTimeOffset() + System.currentTimeMillis();
            Calendar selected = TimeUtils.toCalendar(millSecond);
            Calendar cs = TimeUtils.getCalendar();
            cs.setTimeInMillis(selected.getTimeInMillis());
            // The range runs five years before to five years after the starting date, each bound
            // on its own calendar copy.
            cs.add(Calendar.YEAR, -5);
            Calendar ce = TimeUtils.getCalendar();
            ce.setTimeInMillis(selected.getTimeInMillis());
            ce.add(Calendar.YEAR, 5);
            wheelDialog = new DateTimeWheelDialog(activity, cs, ce, selected, new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH}, null, new DateTimeWheelDialog.WheelTextFormatter() {
                @Override
                public String format2(int value, Calendar old, boolean isAutoSpread, int field) {
                    String result = "";
                    switch (field) {
                        case Calendar.YEAR:
                            // Unit strings are looked up once and cached in the fields.
                            if (yearUnit == null) {
                                yearUnit = activity.getString(R.string.unit_year);
                            }
                            result = value + yearUnit;
                            break;
                        case Calendar.MONTH:
                            if (monthUnit == null) {
                                monthUnit = activity.getString(R.string.unit_month);
                            }
                            // Calendar.MONTH is zero-based, so value 0 is shown as 1 followed by
                            // the month unit.
                            result = (value + 1) + monthUnit;
                            break;
                        case Calendar.DAY_OF_MONTH:
                            if (dayUnit == null) {
                                dayUnit = activity.getString(R.string.unit_ri);
                            }
                            result = value + dayUnit;
                            break;
                        default:
                            break;
                    }

                    return result;
                }
            },true);


            wheelDialog.setTitleText(getDatePickerTitle());

            wheelDialog.setConfirmListener(new WheelDialog.ConfirmListener() {
                @Override
                public boolean confirm(Context context, WheelDialog dialog, int... fields) {
                    Calendar calendar = ((DateTimeWheelDialog) dialog).getSelectedDate();
                    long time = calendar.getTimeInMillis();
                    setBpTime(time);
                    return true;
                }
            });
        }
        wheelDialog.show();
    }


    /**
     * The formatted text must use the same format and time zone as fillBp so isTimeChanged
     * compares like with like.
     */
    private void setBpTime(long time) {
        bpTime = time;
        String timeStr = TimeUtils.formatTime(time, TimeUtils.DATE_FORMAT, TimeUtils.getTimeZone());
        dateForm.setValue(timeStr);
    }

    /**
     * Used on the create path: asks for confirmation only when hasUserInput finds something typed
     * or chosen, otherwise it finishes at once.
     */
    public void handleCancel() {
        if (hasUserInput()) {
            ConfirmDialog.show(activity, R.string.bp_is_cancel_create, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } else {
            activity.finish();
        }
    }

    /**
     * Used on the edit path: while the retry tip is shown it finishes immediately; otherwise it
     * asks for confirmation only when hasChanges reports edits.
     */
    public void handleGiveUp() {
        if (!isEmptyTipShown) {
            if (hasChanges()) {
                ConfirmDialog.show(activity, R.string.giveup_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();

                    }
                });
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * 检测建、编辑页面是否有用户输入
     *
     * @return
     */
    protected boolean hasUserInput() {
        // Compares every field with empty rather than with the defaults, and the owner with
        // ownerId; which fields count depends on the mode.
        boolean hasInput = false;
        String customName = customNameForm.getValue();
        String orderInfo = orderInfoForm.getValue();
        String amount = moneyForm.getValueTrim();
        String remark = remarksForm.getValueTrim();
        String time = dateForm.getValue();
        String payMethod = payMethodForm.getValue();
        // The owner id lives in the row extra as a Long; with no extra it counts as 0 for the
        // comparison.
        long person = 0;
        if (personForm.getExtra() != null) {
            person = (Long) personForm.getExtra();
        }

        if (isEditMode) {
            // fillCustomer makes the customer row non-clickable, and then the fixed customer name
            // is left out of the check.
            if (customNameForm.isClickable()) {
                hasInput = !TextUtils.isEmpty(customName) || !TextUtils.isEmpty(orderInfo) || !TextUtils.isEmpty(amount) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(payMethod) || !TextUtils.isEmpty(remark) || person != ownerId;
            } else {
                hasInput = !TextUtils.isEmpty(orderInfo) || !TextUtils.isEmpty(amount) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(payMethod) || !TextUtils.isEmpty(remark) || person != ownerId;
            }
        } else {
            // Outside edit mode customer and order are not considered at all.
            hasInput = !TextUtils.isEmpty(amount) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(payMethod) || !TextUtils.isEmpty(remark) || person != ownerId;
        }
        return hasInput;
    }

    /**
     * 判断建、编辑页面是否有改动信息
     *
     * @return
     */
    protected boolean hasChanges() {
        // Unlike hasUserInput this compares with the defaults captured while filling, so a field
        // edited and then restored to its original text counts as unchanged.
        boolean hasChanged = false;
        String customName = customNameForm.getValue();
        String orderInfo = orderInfoForm.getValue();

        if (isEditMode) {
            // In edit mode the customer name and order number must also match their baselines for
            // the form to count as unchanged.
            if (defaultCustomName.equals(customName) && orderSnumber.equals(orderInfo) && !isMoneyChanged() && !isTimeChanged() && !isPayWayChanged() && !isPersonChanged() && !isRemarkChanged()) {
                hasChanged = false;
            } else {
                hasChanged = true;
            }
        } else {
            // Outside edit mode only the five editable fields are compared.
            if (isMoneyChanged() || isTimeChanged() || isPayWayChanged() || isPersonChanged()
                    || isRemarkChanged()) {
                hasChanged = true;
            }
        }

        return hasChanged;
    }

    /**
     * Compares the trimmed amount text with defaultMoney, so "12.50" against a default "12.5"
     * counts as changed even though the value is the same.
     */
    protected boolean isMoneyChanged() {
        String amount = moneyForm.getValueTrim();
        return !defaultMoney.equals(amount);
    }

    /**
     * Compares displayed date text, so picking another time on the same day is not a change.
     */
    protected boolean isTimeChanged() {
        String time = dateForm.getValue();
        return !defaultTime.equals(time);
    }

    protected boolean isPayWayChanged() {
        String payMethod = payMethodForm.getValue();
        return !defaultPayMethod.equals(payMethod);
    }


    /**
     * Reads the owner id from the row extra, 0 when absent, and compares it with ownerId.
     */
    protected boolean isPersonChanged() {
        long person = 0;
        if (personForm.getExtra() != null) {
            person = (Long) personForm.getExtra();
        }
        return person != ownerId;
    }

    protected boolean isRemarkChanged() {
        String remark = remarksForm.getValueTrim();
        return !defaultRemarks.equals(remark);
    }

    /**
     * Edit mode shows the order block and record info and hides the divider line; create mode does
     * the reverse.
     */
    public void refreshVisibility() {
        if (isEditMode) {
            orderInfoLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            bpInfoView.setVisibility(View.VISIBLE);
        } else {// 新建回款
            orderInfoLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            bpInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the form, builds a record from it, and either creates it (type 0) or sends only the
     * changed fields for the record oldServerId; both paths may first ask about exceeding the
     * order price.
     */
    public void submit(final int type, final long oldServerId) {
        final CrmBp crmBp = new CrmBp();

        String customName = customNameForm.getValue();
        String orderInfo = orderInfoForm.getValue();

        String moneyStr = moneyForm.getValueTrim();
        String date = dateForm.getValue();
        String payMethod = payMethodForm.getValue();
        String remark = remarksForm.getValueTrim();
        // Customer and order are mandatory only in edit mode; each missing one stops with its own
        // toast.
        if (isEditMode) {
            if (TextUtils.isEmpty(customName)) {
                activity.showCenterToastById(R.string.bp_choose_custom_name);
                return;
            }
            if (TextUtils.isEmpty(orderInfo)) {
                activity.showCenterToastById(R.string.bp_choose_order_info);
                return;
            }

        }
        if (TextUtils.isEmpty(moneyStr)) {
            activity.showCenterToastById(R.string.bp_please_input_money);
            return;
        } else {
            // Only the exact text "0." is rejected here; "0" or "0.00" pass this check.
            if (!TextUtils.isEmpty(moneyStr) && "0.".equals(moneyStr)) {
                activity.showCenterToastById(R.string.bp_please_input_money_error);
                return;
            }

        }

        if (TextUtils.isEmpty(date)) {
            activity.showCenterToastById(R.string.bp_please_choose_date);
            return;
        }
        if (TextUtils.isEmpty(payMethod)) {
            activity.showCenterToastById(R.string.bp_choose_pay_method);
            return;
        }

        // The -1 defaults are left off the record, so unset ids keep the record's own initial
        // values.
        if (orderId > -1) {
            crmBp.orderId = orderId;
        }
        if (customerId > -1) {
            crmBp.customerId = customerId;
        }
        // For example "12.5" becomes 1250, and "0.01" becomes 1.
        crmBp.money = NumberUtils.multiplyToLong(moneyStr, "100");// 将输入金额由元转为分

        // bpTime comes from the date picker, fillBp or restoreState, not from the date text read
        // above.
        crmBp.bpTime = bpTime;
        crmBp.payWay = payWay;
        crmBp.ownerPid = ownerId;
        crmBp.remark = remark;
        crmBp.bpModel = 0;

        if (type == 0) {
            // For example orderPrice 100000, receivedMoney 80000 and input 300.00 (30000) give
            // 110000, which exceeds the price, so the prompt shows 100.00 and saving waits for
            // Yes.
            if (crmBp.money + receivedMoney > orderPrice) {
                showConfirmDialog(
                        String.format(activity.getString(R.string.bp_money_than_order_money), MoneyFormatter.format((crmBp.money + receivedMoney - orderPrice) / 100.0d, 2)),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                saveNewBp(crmBp);
                            }
                        }).showDialog();
            } else {
                saveNewBp(crmBp);
            }

        } else {
            // With nothing changed the screen closes without a request.
            if (hasChanges()) {
                // Each include flag is set only for a field that differs from its baseline, so the
                // edit request carries only the changed parts of crmBp.
                final CrmBpPaymentConverter converter = new CrmBpPaymentConverter();
                crmBp.serverId = oldServerId;
                converter.bp = crmBp;
                if (isMoneyChanged()) {
                    converter.includeMoney = true;
                }
                if (isTimeChanged()) {
                    converter.includeRpTime = true;
                }
                if (isPayWayChanged()) {
                    converter.includePayWay = true;
                }
                if (isPersonChanged()) {
                    converter.includeOwner = true;
                }
                if (isRemarkChanged()) {
                    converter.includeRemark = true;
                }
                // The old amount is removed first: price 100000, received 80000 including the old
                // 20000, new 30000 gives 90000, which is not above the price, so it submits
                // without a prompt.
                if (crmBp.money + receivedMoney - bpMoney > orderPrice) {
                    showConfirmDialog(
                            String.format(activity.getString(R.string.bp_money_than_order_money), MoneyFormatter.format((crmBp.money + receivedMoney - bpMoney - orderPrice) / 100.0d, 2)),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    submitChange(converter);
                                }
                            }).showDialog();

                } else {
                    submitChange(converter);
                }
            } else {
                activity.finish();
            }

        }
    }


    /**
     * Builds but does not show a Yes/No dialog; callers call showDialog on the result, Yes runs
     * the given listener, and No only dismisses.
     */
    protected MoaAlertDialog showConfirmDialog(String msg, View.OnClickListener onClickListener) {
        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveText(activity.getString(R.string.yes));
        builder.setNegativeText(activity.getString(R.string.no));
        builder.setPositiveListener(onClickListener);
        builder.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Rechecks hasChanges when the confirmation arrives, finishing without a request if the form
     * now matches its baselines.
     */
    protected void submitChange(CrmBpPaymentConverter converter) {
        if (hasChanges()) {
            saveBpEdit(converter);
        } else {
            activity.finish();
        }
    }


    /**
     * Shows a progress message and sends the edit; the callback returns early when the activity is
     * finishing or destroyed and otherwise handles the result on the UI thread.
     */
    private void saveBpEdit(final CrmBpPaymentConverter converter) {
        activity.showProgressMessage(activity.getString(R.string.commiting));
        BackpayService.editBackpay(converter, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onRefresh runs first on every outcome, including a null result, which
                        // shows the edit-failed toast.
                        activity.onRefresh();
                        if (info == null) {
                            activity.showCenterToast(activity.getString(R.string.bp_edit_faild));
                            return;
                        }
                        if (info.error) {
                            showSaveError(info.errorCode);
                        } else {
                            // Form type 1 simply finishes; any other type reports success and
                            // opens the updated record's detail through finishWithResult.
                            if ((((CrmBpBaseEditActivity) activity).getFormType() == 1)) {
                                activity.finish();
                            } else {
                                finishWithResult(converter);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Same flow as saveBpEdit for a new record, except success always finishes and a null result
     * shows the generic failure toast.
     */
    protected void saveNewBp(final CrmBp crmBp) {
        activity.showProgressMessage(activity.getString(R.string.bless_promto_uploading));
        BackpayService.createBackpay(crmBp, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onRefresh();
                        if (info == null) {
                            activity.showCenterToast(activity.getString(R.string.action_fail));
                            return;
                        }
                        if (info.error) {
                            showSubmitError(info.errorCode);
                        } else {
                            activity.finish();
                        }

                    }
                });
            }
        });
    }


    /**
     * Maps create errors: an approver who left or resigned gets a modal dialog, known codes get
     * specific toasts, and any other code uses ErrorMessages; the code is always logged under the
     * log tag.
     */
    protected void showSubmitError(int errorCode) {
        if (errorCode == ErrorCodes.APPROVER_LEFT_OFFICE || errorCode == ErrorCodes.APPROVER_RESIGNED) {
            showMessageDialog(activity.getString(R.string.approver_person_leave_office));
        } else if (errorCode == ErrorCodes.ORDER_CANNOT_ADD_BP) {
            activity.showCenterToast(activity.getString(R.string.order_could_add_bp));
        } else if (errorCode == ErrorCodes.NO_VERIFY_PERSONS) {
            activity.showCenterToast(activity.getString(R.string.error_pb_no_verify_persons));
        } else if (errorCode == ErrorCodes.CREATE_WORKFLOW_FAILED) {
            activity.showCenterToast(activity.getString(R.string.error_pb_create_workflow_err));
        } else {
            activity.showCenterToast(new ErrorMessages().getErrorMessage(activity, errorCode));
        }
        AppLogger.info(getLogTag(), "错误码:"+errorCode);
    }

    /**
     * Maps edit errors the same way, adding codes for a deleted, confirming or cancelled record
     * and a missing step, and the missing-step case also uses a modal dialog.
     */
    protected void showSaveError(int errorCode) {
        if (errorCode == ErrorCodes.APPROVER_LEFT_OFFICE || errorCode == ErrorCodes.APPROVER_RESIGNED) {
            showMessageDialog(activity.getString(R.string.approver_person_leave_office));
        } else if (errorCode == ErrorCodes.BACKPAY_DELETED) {
            activity.showCenterToast(activity.getString(R.string.backpay_has_delete));
        } else if (errorCode == ErrorCodes.NO_VERIFY_PERSONS) {
            activity.showCenterToast(activity.getString(R.string.error_pb_no_verify_persons));
        } else if (errorCode == ErrorCodes.CREATE_WORKFLOW_FAILED) {
            activity.showCenterToast(activity.getString(R.string.error_pb_create_workflow_err));
        } else if (errorCode == ErrorCodes.BP_CONFIRMING) {
            activity.showCenterToast(activity.getString(R.string.error_bp_comfirming));

        } else if (errorCode == ErrorCodes.BP_CANCELLED) {//已取消
            activity.showCenterToast(activity.getString(R.string.error_bp_cancelled_err));
        } else if (errorCode == ErrorCodes.NO_BP_STEP) {
            showMessageDialog(activity.getString(R.string.commit_error_no_bp_step));
        } else {
            activity.showCenterToast(new ErrorMessages().getErrorMessage(activity, errorCode));
        }
        AppLogger.info(getLogTag(), "错误码:" + errorCode);
    }

    /**
     * A single-button dialog that cannot be cancelled, so the user has to tap OK to close it.
     */
    protected void showMessageDialog(String msg) {
        final MoaAlertDialog dialog = new MoaAlertDialog(activity, MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setPositiveText(activity.getString(R.string.ok));
        dialog.setMessage(msg);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog();

    }

    /**
     * Fixes the customer from a passed line: the row is filled, locked and made non-clickable,
     * which takes the customer name out of hasUserInput in edit mode.
     */
    public void fillCustomer(CustomerLineVo customerLineVo) {
        customerId = customerLineVo.id;
        String customerName = "";
        if (!TextUtils.isEmpty(customerLineVo.name)) {
            customerName = customerLineVo.name;
        }
        customNameForm.setValue(customerName);
        customNameForm.setClickable(false);
        customNameForm.setEnabled(false);
        customNameForm.setArrowVisible(false);

    }

    /**
     * Copies only the order's id and totals; the order row text and the orderSnumber baseline stay
     * as they were.
     */
    public void fillOrder(CrmOrder crmOrder) {
        orderId = crmOrder.serverId;
        orderPrice = crmOrder.price;
        receivedMoney = crmOrder.diyNoCancelledRpMoney;
        refundedMoney = crmOrder.diyNoCancelledRefundsMoney;
    }

    /**
     * Mode 0 forces a reload; any other mode requests approvers only while no non-empty list has
     * yet been shown.
     */
    public void loadApproval(int mode, int bpType) {
        if (mode == 0) {
            needLoadApproval = true;
        }
        if (needLoadApproval) {
            // The workflow id is sent only for records with status 3; otherwise null is passed.
            CrmOrderConfigService.getApproverList(bpStatus == 3 ? workflowId : null, bpType, new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity check runs inside the posted runnable, so a result that
                            // arrives after the screen closes is dropped.
                            if (activity.isFinishing() || activity.isActivityDestroyed()) {
                                return;
                            }
                            // On error the view is left untouched and needLoadApproval stays true,
                            // so a later call tries again.
                            if (result.error) {
                                return;
                            }
                            List approvals = result.dataList;
                            approvalView.setVisibility(View.VISIBLE);
                            if (CollectionUtils.isNotEmpty(approvals)) {
                                approvalView.setApprovalData(approvals);
                                needLoadApproval = false;
                            } else {
                                // An empty list still shows the view with no data, and the flag
                                // stays true so the next call reloads.
                                approvalView.setApprovalData(null);
                            }
                        }
                    });
                }
            }, true);
        }
    }


    /**
     * Sets RESULT_OK with an empty intent, opens the detail screen for the edited record's server
     * id, and then finishes.
     */
    protected void finishWithResult(CrmBpPaymentConverter converter) {
        Intent data = new Intent();

        activity.setResult(Activity.RESULT_OK, data);
        CrmBpNavigator.openBpDetailWithPermit(
                activity, converter.bp.serverId, true, false, true);
        activity.finish();
    }





    ///////////////////////////////////////getter and setter/////////////////////////////////////////

    public void setLoadingState(boolean isLoading) {
        // Loading shows the enabled retry tip in place of the form and sets the flag handleGiveUp
        // reads; the other branch restores the form and disables the tip.
        if (isLoading) {
            isEmptyTipShown = true;
            scrollView.setVisibility(View.GONE);
            emptyTipView.setEnabled(true);
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            isEmptyTipShown = false;
            scrollView.setVisibility(View.VISIBLE);
            emptyTipView.setEnabled(false);
            emptyTipView.setVisibility(View.GONE);
        }
    }

    public String getActionText() {
        return actionText;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }


    /**
     * Edit mode changes which fields submit requires, which fields hasUserInput and hasChanges
     * compare, and what refreshVisibility shows.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public void setBpType(int bpType) {
        this.bpType = bpType;
    }

    public void setTryLoadListener(OnClickListenerTryLoad listener) {
        this.tryLoadListener = listener;
    }


    /**
     * The date picker title is read only when the dialog is first built, since the dialog is
     * reused afterwards.
     */
    protected String getDatePickerTitle() {
        return activity.getString(R.string.bp_choose_date);
    }

    protected String getPersonChooserTitle() {
        return activity.getString(R.string.bp_choose_person);
    }


    public int getBpType() {
        return bpType;
    }

    /**
     * Saves the field texts, ids, amounts and baselines under fixed keys that restoreState reads;
     * empty texts and a null pay way are left out, so their keys are absent on restore.
     */
    public void saveState(Bundle outState) {
        // 保存自己的状态值
        String customNameText = customNameForm.getValue();
        String orderInfoText = orderInfoForm.getValue();
        String moneyText = moneyForm.getValueTrim();
        String dateText = dateForm.getValue();
        String personNameText = personForm.getValueTrim();
        // The owner id from the row extra goes under its own key, separate from ownerId, so
        // restoreState can put the extra back beside the name.
        if (personForm.getExtra() != null) {
            outState.putLong("defaultPersonId", (Long) personForm.getExtra());
        }

        String remarkText = remarksForm.getValueTrim();
        outState.putLong("bp_custom_id", customerId);
        outState.putLong("bp_order_id", orderId);
        outState.putInt("bp_type", getBpType());
        outState.putLong("bp_received_money", receivedMoney);
        outState.putLong("bp_money_long", bpMoney);
        outState.putLong("bp_order_money", orderPrice);
        if (!TextUtils.isEmpty(customNameText)) {
            outState.putString("bp_custom_name", customNameText);
        }
        if (!TextUtils.isEmpty(orderInfoText)) {
            outState.putString("bp_order_info", orderInfoText);
        }
        if (!TextUtils.isEmpty(moneyText)) {
            outState.putString("bp_money", moneyText);
        }
        if (!TextUtils.isEmpty(dateText)) {
            outState.putString("bp_date", dateText);
        }
        if (payWay != null) {
            outState.putParcelable("bp_pay_method", payWay);
        }
        if (!TextUtils.isEmpty(remarkText)) {
            outState.putString("bp_remark", remarkText);
        }
        if (!TextUtils.isEmpty(personNameText)) {
            outState.putString("bp_person_name", personNameText);
        }
        outState.putLong("bp_person_id", ownerId);
        // The baselines for amount, time, pay method and remark are saved only for type 1, the
        // only type for which restoreState reads them back.
        if (getBpType() == 1) {
            outState.putString("default_bp_money", defaultMoney);
            outState.putString("default_bp_time", defaultTime);
            outState.putString("default_bp_pay_method", defaultPayMethod);
            outState.putString("default_bp_remarks", defaultRemarks);
        }
        // Customer name and order number baselines are saved for every type, because hasChanges
        // compares them in edit mode.
        outState.putString("default_bp_custom_name", defaultCustomName);
        outState.putString("default_bp_order_id", orderSnumber);
    }

    /**
     * 恢复自己的状态值
     *
     * @param savedInstanceState
     */
    public void restoreState(Bundle savedInstanceState) {
        // Missing string keys come back as null and missing numbers as 0, so empty fields saved as
        // absent leave the form values untouched.
        String customNameText = savedInstanceState.getString("bp_custom_name");
        String orderInfoText = savedInstanceState.getString("bp_order_info");
        String moneyText = savedInstanceState.getString("bp_money");
        String dateText = savedInstanceState.getString("bp_date");
        payWay = savedInstanceState.getParcelable("bp_pay_method");
        String remarkText = savedInstanceState.getString("bp_remark");
        String personNameText = savedInstanceState.getString("bp_person_name");
        // The ids return to their saved values, including -1 for anything never chosen, since
        // saveState always writes them.
        ownerId = savedInstanceState.getLong("bp_person_id");
        customerId = savedInstanceState.getLong("bp_custom_id");
        orderId = savedInstanceState.getLong("bp_order_id");
        // The saved type is read into a local that only selects the row state and which baselines
        // to restore below.
        int bpType = savedInstanceState.getInt("bp_type");

        // Defaults to 0 when no owner extra was saved, and is written to the row only when a name
        // was saved too.
        long defaultPersonId = savedInstanceState.getLong("defaultPersonId");
        if (!TextUtils.isEmpty(customNameText)) {
            customNameForm.setValue(customNameText);
        }
        if (!TextUtils.isEmpty(orderInfoText)) {
            orderInfoForm.setValue(orderInfoText);
        }
        if (!TextUtils.isEmpty(moneyText)) {
            moneyForm.setValue(moneyText);
            moneyForm.setSelection(moneyText.length());
        }
        if (!TextUtils.isEmpty(dateText)) {
            dateForm.setValue(dateText);
            // The date text is parsed back to milliseconds with the app locale; if parsing fails
            // the stack trace is printed and bpTime keeps its previous value.
            SimpleDateFormat sdf = new SimpleDateFormat(TimeUtils.DATE_FORMAT, TimeUtils.getLocale());
            try {
                bpTime = sdf.parse(dateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(personNameText)) {
            personForm.setValue(personNameText);
            personForm.setExtra(defaultPersonId);
        }
        if (!TextUtils.isEmpty(remarkText)) {
            remarksForm.setValue(remarkText);
        }
        if (payWay != null && !TextUtils.isEmpty(payWay.name)) {
            payMethodForm.setValue(payWay.name);
        }
        // Type 0 unlocks the customer and order rows for choosing; type 1 locks them and restores
        // the amount, time, pay method and remark baselines.
        if (bpType == 0) {
            customNameForm.setArrowVisible(true);
            orderInfoForm.setArrowVisible(true);
            customNameForm.setEnabled(true);
            orderInfoForm.setEnabled(true);
        } else if (bpType == 1) {
            customNameForm.setArrowVisible(false);
            orderInfoForm.setArrowVisible(false);
            customNameForm.setEnabled(false);
            orderInfoForm.setEnabled(false);
            defaultMoney = savedInstanceState.getString("default_bp_money");
            defaultTime = savedInstanceState.getString("default_bp_time");
            defaultPayMethod = savedInstanceState.getString("default_bp_pay_method");
            defaultRemarks = savedInstanceState.getString("default_bp_remarks");

        }
        // Amounts and baselines are restored last, so the over-amount and change checks work the
        // same after recreation as before it.
        receivedMoney = savedInstanceState.getLong("bp_received_money");
        bpMoney = savedInstanceState.getLong("bp_money_long");
        orderPrice = savedInstanceState.getLong("bp_order_money");
        defaultCustomName = savedInstanceState.getString("default_bp_custom_name");
        orderSnumber = savedInstanceState.getString("default_bp_order_id");
    }
}
