/*
 * Abstract base screen for creating or editing a CRM order. It reads an order settings object,
 * trying local storage first and the network second, and uses its property switches to show or
 * hide the fixed fields (sum, customer, product, expected date, owner, order number) and to build
 * dynamic optional and remark forms. Each fixed field holds its selection as a Parcelable
 * FormValue subclass declared at the bottom, written by the pickers' results in onActivityResult,
 * onNewIntent or the date wheel's confirm callback. onResume2 needs the PropFormMaker built in
 * onShowLoading, and initForms uses the views that onResume2 looks up. The finish button validates
 * fields and contract views before calling the subclass hook onValidated, and cancel or back asks
 * for confirmation when anything differs from its baseline.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.common.validator.FormValidator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.crm_contract.wedgit.CrmRemovableContractBuildView;
import com.garsadex.pocket.crm_order.pojo.CrmOrderInfoSetting;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProperty;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter;
import com.garsadex.pocket.filter.DecimalInputFilter;
import com.garsadex.pocket.roster.activity.chooser.Chooser;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.ApprovalShowView;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.PropFormLayout;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.uin.widget.forms.FormValue;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.ui.PropFieldExtra;
import com.garsadex.pocket.utils.ui.PropFormMaker;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

/**
 * 新建或编辑订单基类
 */
public abstract class CrmOrderBaseEditActivity extends BaseActivity implements WheelDialog.ConfirmListener, DateTimeWheelDialog.WheelTextFormatter {

    /**
     * 列表控件最大ID
     */
    private static final int MAX_FORM_ID = Integer.MAX_VALUE;
    /**
     * 备注控件最大ID
     */
    private static final int REMARK_FORM_ID = Integer.MAX_VALUE - 1;

    /**
     * Request codes for started activities, matched in onActivityResult; REQUEST_DATE is also
     * given to the PropFormMaker, so date results of the dynamic property forms return under it.
     */
    private static final int REQUEST_CUSTOMER = 10100;
    private static final int REQUEST_DATE = 10101;
    private static final int REQUEST_PRODUCT = 10106;
    private static final int REQUEST_PRODUCT_NUM = 10107;

    /**
     * Action codes for dispatchAction; runTask only handles CMD_INIT_ORDER_SETTING, while
     * CMD_UPLOAD_ORDER is only matched in onTaskPreExecute to show a progress indicator.
     */
    private static final int CMD_INIT_ORDER_SETTING = 101;
    private static final int CMD_UPLOAD_ORDER = 102;

    /**
     * 第一次创建
     */
    private static final int MODE_ONE = 1;
    /**
     * 需要保证用户已经设置的数据正确显示
     */
    private static final int MODE_TWO = 2;

    /**
     * Fixed forms looked up in onResume2; initForms and updateFormVisibility decide which of them
     * are shown and bound.
     */
    protected TextEditableForm sumForm;//订单总和
    protected TextImageNormalForm custmForm;//所属客户
    protected TextImageNormalForm productForm;//所属产品
    protected TextImageNormalForm dateForm;//预计成单日期
    protected TextImageNormalForm ownerForm;//负责人

    protected TextEditableForm orderNoForm;//订单编号

    /**
     * Dynamic layouts filled from the settings' properties: remark props (id 57) go to
     * remarkLayout, the other non-fixed props to optionalLayout.
     */
    protected PropFormLayout remarkLayout;//备注
    protected PropFormLayout optionalLayout;//可选字段
    protected LinearLayout contractContainer;//关联合同布局

    /**
     * Kept across instance saving; filled by loadApprovalSteps with a copy of the server list.
     */
    @CollectionType(a = ArrayList.class, b = @CollectionItemType(a = Parcelable.class))
    @SaveInstance
    ArrayList<ApprovalStepAdapter.ApprovalStepEntity> approvalSteps;//审批步骤内容

    /**
     * Saved with the instance, so a restored screen can rebuild its forms in onRestoreStart
     * without fetching settings again.
     */
    @SaveInstance
    protected CrmOrderInfoSetting orderSetting;//订单设置

    /**
     * Scroll position captured in onSaveStart and reapplied after restore.
     */
    private ScrollView scrollView;
    @SaveInstance
    private int savedScrollY;

    /**
     * Every child is cast to Form in updateFormVisibility, so this container must hold only Form
     * views.
     */
    private LinearLayout alwaysShownContainer;//一直显示的项的容器
    private ApprovalShowView approvalView;//审批项

    /**
     * Created on first use and then reused, so its year range stays anchored to the selection it
     * was first built with.
     */
    private DateTimeWheelDialog dateDialog;
    /**
     * Server time offset added to the device clock when the date picker has no value yet.
     */
    private long timeOffset;
    /**
     * Unit strings read lazily in format2 and cached for later wheel labels.
     */
    private String yearUnit, monthUnit, dayUnit;

    /**
     * Holds the rules per form, registered in onResume2 and run by onRightButtonClick.
     */
    protected FormValidator validator = new FormValidator();

    /**
     * 订单编号是否开启
     *
     * @return true if opened.
     */
    protected boolean isOrderNoEnabled() {
        // Null settings count as disabled; only a snumberSetting of exactly 1 turns the order
        // number on.
        return orderSetting != null && orderSetting.snumberSetting == 1;
    }

    /**
     * Rebuilt from scratch on every initForms call so a reload does not duplicate entries.
     */
    private List<PropFieldExtra> optionalProps; //可选属性
    private List<PropFieldExtra> remarkProps; //备注属性

    private PropFormMaker propFormMaker;

    public boolean isOwnerEnabled() {
        return ownerEnabled;
    }

    /**
     * The enabled flags start false and are only ever set to true by initForms; they drive
     * visibility, validation values and leave-change checks.
     */
    private boolean ownerEnabled;

    public boolean isDateEnabled() {
        return dateEnabled;
    }

    private boolean dateEnabled;

    public boolean isProductEnabled() {
        return productEnabled;
    }

    private boolean productEnabled;

    public boolean isCustmEnabled() {
        return custmEnabled;
    }

    private boolean custmEnabled;

    public boolean isSumEnabled() {
        return sumEnabled;
    }

    private boolean sumEnabled;

    private boolean remarkEnabled;

    protected boolean isRemarkEnabled() {
        return remarkEnabled;
    }

    @Override
    protected void refreshData() {
        // A restored instance already has orderSetting and onRestoreStart rebuilds the forms, so
        // the settings load runs only for a fresh start.
        super.refreshData();
        if (!isRestored()) {
            loadOrderSetting();
        }
    }

    @Override
    public void onSaveStart() {
        super.onSaveStart();
        // Read here because the view is rebuilt on restore and its scroll offset would otherwise
        // be lost.
        savedScrollY = scrollView.getScrollY();
    }

    @Override
    public void onRestoreStart() {
        super.onRestoreStart();
        // MODE_ONE builds the dynamic forms from the restored settings; the scroll is posted so it
        // is applied after the rebuilt content is in the frame.
        initForms(MODE_ONE);
        refreshFrame();
        postToFrame(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, savedScrollY);
            }
        });
    }

    @Override
    public void onRestoreEnd() {
        super.onRestoreEnd();
    }

    /**
     * 它的值，必须返回实现类的订单类型
     */
    public String getOrderType() {
        // Subclasses return their order type; the value is passed to the approver list request in
        // loadApprovalSteps.
        return null;
    }

    /**
     * 抓取订单设置
     */
    protected void loadOrderSetting() {
        // MODE_ONE travels through runTask to onTaskResult, where initForms creates the dynamic
        // forms with setProps.
        dispatchAction(CMD_INIT_ORDER_SETTING, MODE_ONE);
    }

    /**
     * 重新抓取订单设置
     */
    protected void reloadOrderSetting() {
        // MODE_TWO makes initForms call updateProps instead, keeping values the user already
        // entered.
        dispatchAction(CMD_INIT_ORDER_SETTING, MODE_TWO);
    }

    @Override
    public Object runTask(int action, int mode, Object... params) {
        Object result = null;
        switch (action) {
            case CMD_INIT_ORDER_SETTING: {
                // Only the local copy is read here; onTaskResult falls back to the network when it
                // is missing.
                result = CrmOrderConfigService.getInfoSettingLocal();
            }
            break;
        }
        return result;
    }

    @Override
    public void onTaskPreExecute(int action, int mode) {
        switch (action) {
            case CMD_UPLOAD_ORDER: {
                // Progress is shown for the upload action; the settings action runs without a
                // progress indicator.
                showProgress(R.string.loading_now);
            }
        }
    }

    @Override
    public void onTaskResult(int action, int mode, Object result) {
        switch (action) {
            case CMD_INIT_ORDER_SETTING: {
                // The local result is accepted only when it is non-null, not flagged as an error
                // and carries data; any other case, including a null result, falls back to the
                // network request.
                Callback.CallbackInfo<CrmOrderInfoSetting> info = (Callback.CallbackInfo<CrmOrderInfoSetting>) result;
                if (info != null && !info.error && info.data != null) {
                    orderSetting = info.data;
                    initForms(mode);
                } else {
                    // 从网络抓取
                    CrmOrderConfigService.getInfoSettingNet(new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> info1) {
                            // The callback is moved onto the UI thread because initForms changes
                            // view visibility and contents.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A screen that is closing or destroyed ignores the late
                                    // result, so no views of a dead activity are touched.
                                    if (isFinishing() || isActivityDestroyed()) {
                                        return;
                                    }
                                    if (info1.error) {
                                        // A failure only logs; initForms is not called, so the
                                        // forms keep whatever state they had.
                                        logMessage("CrmOrderConfigeService.getInfoSettingNet failed");
                                    } else {
                                        orderSetting = (CrmOrderInfoSetting) info1.data;
                                        initForms(mode);
                                    }
                                }
                            });
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * 加载审批步骤
     */
    protected void loadApprovalSteps() {
        CrmOrderConfigService.getApproverList(getOrderType(), 1, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        if (!info.error) {
                            // The delivered list is copied into an ArrayList so it can be stored
                            // in the saved-instance field.
                            List<ApprovalStepAdapter.ApprovalStepEntity> list = (List<ApprovalStepAdapter.ApprovalStepEntity>) info.dataList;
                            approvalSteps = new ArrayList<ApprovalStepAdapter.ApprovalStepEntity>(list);
                            showApprovalView();
                            setApprovalSteps(approvalSteps);
                            if (CollectionUtils.isNotEmpty((List<?>) approvalSteps)) {
                                approvalView.setApprovalData(approvalSteps);
                            } else {
                                approvalView.setApprovalData(null);
                            }
                        }
                    }
                });
            }
        }, true);
    }

    protected void showApprovalView() {
        approvalView.setVisibility(View.VISIBLE);
    }

    protected void setApprovalSteps(List<ApprovalStepAdapter.ApprovalStepEntity> steps) {
        // An empty or null list is passed to the view as null.
        approvalView.setApprovalData(CollectionUtils.isNotEmpty(steps) ? steps : null);
    }

    /**
     * 所有表单项创建完成后调用，供子类覆盖
     */
    protected void onFormsReady() {
    }

    /**
     * 非基本列表属性显示
     */
    private void initForms(int mode) {
        // Fresh lists each call; a property goes into at most one of them.
        optionalProps = new ArrayList<PropFieldExtra>();
        remarkProps = new ArrayList<PropFieldExtra>();


        if (orderSetting != null) {
            //单号开关
            if (orderSetting.snumberSetting == 1) {
                orderNoForm.setVisibility(View.VISIBLE);
                bindFormField(orderNoForm, "tefNo");
                orderNoForm.backup();
            } else {
                orderNoForm.setVisibility(View.GONE);
            }

            if (orderSetting.propertys != null) {
                // Closed properties are ignored; open ones route by id: 57 to remarks, 1 to 5
                // switch on sum, customer, product, date and owner, anything else becomes an
                // optional field. Example: open 1, open 57, open 60 and closed 3 give sumEnabled
                // true, remarkProps [57], optionalProps [60] and a hidden product form.
                for (ListIterator<CrmOrderProperty> iter = orderSetting.propertys.listIterator(); iter.hasNext(); ) {
                    CrmOrderProperty prop = iter.next();
                    if (prop.isOpen()) {
                        if (prop.id == 57) {
                            remarkEnabled = true;
                            remarkProps.add(prop);
                        } else if (prop.id == 1) {
                            sumEnabled = true;
                        } else if (prop.id == 2) {
                            custmEnabled = true;
                        } else if (prop.id == 3) {
                            productEnabled = true;
                        } else if (prop.id == 4) {
                            dateEnabled = true;
                        } else if (prop.id == 5) {
                            ownerEnabled = true;
                        } else {
                            optionalProps.add(prop);
                        }
                    }
                }
            }

        }

        // Must run after the loop so the flags it reads are already set.
        updateFormVisibility();

        fillOptionalLayout(optionalLayout, optionalProps, mode);
        fillRemarkLayout(remarkLayout, remarkProps, mode);

        // Subclass hook runs last, when every form is visible or hidden and bound.
        onFormsReady();

    }

    /**
     * 填充掉可选属性
     *
     * @param mode {@link #MODE_ONE} 代表第一次创建 {@link #MODE_TWO} 代表需要保证用户已经设置的数据正确显示
     */
    protected void fillOptionalLayout(PropFormLayout pfl, List<PropFieldExtra> props, int mode) {
        // A null or empty list hides the layout; MODE_ONE builds forms with setProps, MODE_TWO
        // refreshes them with updateProps, and any other mode only logs before the binding.
        if (CollectionUtils.isNotEmpty((List<?>) props)) {
            //optional
            if (mode == MODE_ONE) {
                pfl.setVisibility(View.VISIBLE);
                pfl.setProps(props);
            } else if (mode == MODE_TWO) {
                pfl.setVisibility(View.VISIBLE);
                pfl.updateProps(props);
            } else {
                logMessage("Illegal tag");
            }
            // Bound under "optionalProperties" only when props exist, so a hidden layout has no
            // binding here.
            bindFormField(pfl, "optionalProperties");
        } else {
            pfl.setVisibility(View.GONE);
        }
    }

    /**
     * 填充掉备注栏属性
     *
     * @param mode {@link #MODE_ONE} 代表第一次创建 {@link #MODE_TWO} 代表需要保证用户已经设置的数据正确显示
     */
    protected void fillRemarkLayout(PropFormLayout pfl, List<PropFieldExtra> props, int mode) {
        // Needs both the remark switch and at least one remark prop; otherwise the layout is
        // hidden and not bound.
        if (isRemarkEnabled() && CollectionUtils.isNotEmpty((List<?>) props)) {
            //remark
            if (mode == MODE_ONE) {
                pfl.setVisibility(View.VISIBLE);
                pfl.setProps(props);
            } else if (mode == MODE_TWO) {
                pfl.setVisibility(View.VISIBLE);
                pfl.updateProps(props);
            } else {
                logMessage("Illegal tag");
            }
            bindFormField(pfl, "remarkProperty");
        } else {
            pfl.setVisibility(View.GONE);
        }
    }

    /**
     * Each fixed form is shown and bound to its field name only when its switch is on; hidden
     * forms stay unbound.
     */
    private void updateFormVisibility() {
        if (isSumEnabled()) {
            sumForm.setVisibility(View.VISIBLE);
            bindFormField(sumForm, "tefSum");
        } else {
            sumForm.setVisibility(View.GONE);
        }
        if (isCustmEnabled()) {
            custmForm.setVisibility(View.VISIBLE);
            bindFormField(custmForm, "tinfCustm");
        } else {
            custmForm.setVisibility(View.GONE);
        }
        if (isProductEnabled()) {
            productForm.setVisibility(View.VISIBLE);
            bindFormField(productForm, "tinfProduct");
        } else {
            productForm.setVisibility(View.GONE);
        }
        if (isDateEnabled()) {
            dateForm.setVisibility(View.VISIBLE);
            bindFormField(dateForm, "tinfDate");
        } else {
            dateForm.setVisibility(View.GONE);
        }
        if (isOwnerEnabled()) {
            ownerForm.setVisibility(View.VISIBLE);
            bindFormField(ownerForm, "tinfOwner");
        } else {
            ownerForm.setVisibility(View.GONE);
        }
        // Scans from the last child back and gives a bottom divider only to the last visible form.
        // Example: children sum, customer, product with product hidden puts the divider under
        // customer.
        int count = alwaysShownContainer.getChildCount();
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                Form f = (Form) alwaysShownContainer.getChildAt(i);
                if (f.getVisibility() == View.VISIBLE) {
                    f.showBottomDivider(true);
                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_crm_order_base_edit;
    }

    @Override
    public Object[] getTitleArgs() {
        // Cancel text on the left, marked with LEFT_MARKER, and finish text on the right.
        return new Object[]{TextView.class, R.string.title_cancel,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_finish
        };
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // Read here, before any date picker is built, so defaults use server-adjusted time.
        timeOffset = ApplicationUtils.getServerTimeOffset();

        // Must exist before onResume2, which hands it to both dynamic layouts.
        propFormMaker = new PropFormMaker(this, REQUEST_DATE);
        propFormMaker.setDateInitListener(new PropFormMaker.OnInitDatesListener() {
            @Override
            public void onInitDates(Calendar now, Calendar min, Calendar max, PropFieldExtra a) {
                // Dynamic date fields get a range of five years either side of the current year;
                // with current year Y, min is Y-5 and max is Y+5.
                int nowYear = now.get(Calendar.YEAR);
                min.set(Calendar.YEAR, nowYear - 5);
                max.set(Calendar.YEAR, nowYear + 5);
            }
        });
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // Views are looked up here; initForms and the click handlers dereference them.
        scrollView = ((ScrollView) findViewById(R.id.sv_root_of_CrmOrderBaseEditActivity));

        approvalView = (ApprovalShowView) findViewById(R.id.asv_steps);
        approvalView.setSpecializedText(getString(R.string.submit_order));

        //一直显示的item容器
        alwaysShownContainer = (LinearLayout) findViewById(R.id.ll_items_always_shown);

        //可选动态属性
        optionalLayout = (PropFormLayout) findViewById(R.id.pfl_optional);
        // The two layouts get distinct tags, MAX_VALUE and MAX_VALUE - 1.
        optionalLayout.setUniqueTag(MAX_FORM_ID);
        optionalLayout.setPropFormMaker(propFormMaker);
        // Only text-editable forms are decorated: prop 51 gets a decimal filter and a decimal
        // keyboard, prop 53 gets a number keyboard and at most 30 characters, every other prop at
        // most 500 characters.
        optionalLayout.setFormDecorator(new PropFormLayout.FormDecorator() {
            @Override
            public void decorate(Form f, PropFieldExtra pfe) {
                if (pfe != null) {
                    if (pfe.getPropId() == 51) {
                        if (f instanceof TextEditableForm) {
                            ((TextEditableForm) f).addFilter(new DecimalInputFilter(3, 2));
                            ((TextEditableForm) f).setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                        }
                    } else if (pfe.getPropId() == 53) {
                        if (f instanceof TextEditableForm) {
                            ((TextEditableForm) f).setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                            ((TextEditableForm) f).addFilter(new InputFilter.LengthFilter(30));
                        }
                    } else {
                        if (f instanceof TextEditableForm) {
                            ((TextEditableForm) f).addFilter(new InputFilter.LengthFilter(500));
                        }
                    }
                }
            }
        });

        //订单总和
        sumForm = (TextEditableForm) findViewById(R.id.tef_sum_of_order);
        // Decimal filter plus a number keyboard that allows a decimal point.
        sumForm.addFilter(new DecimalInputFilter(10, 2));
        sumForm.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        sumForm.backupWithFormValue();

        // Two rules run in order: the first needs at least one character of any kind, including
        // line breaks; the second accepts digits alone or digits, a dot and one or two digits.
        Validator.Validation validation = new Validator.Validation("(.|\\s)+", getString(R.string.enter_sum_of_order));
        List<Validator.Validation> validations = new ArrayList<Validator.Validation>();
        validations.add(validation);
        validations.add(new Validator.Validation("(\\d+)|(\\d+\\.\\d{1,2})", getString(R.string.order_sum_format_wrong)));
        // The strings checked come from the provider passed in onRightButtonClick, which returns
        // the trimmed text when the sum is enabled and "0" when it is not.
        validator.addValidations(sumForm, validations);

        //订单号码
        orderNoForm = (TextEditableForm) findViewById(R.id.tef_no_of_order);
        // Only the non-empty rule applies; the provider returns "ok" when the order number is
        // disabled.
        orderNoForm.backupWithFormValue();

        validation = new Validator.Validation("(.|\\s)+", getString(R.string.please_enter_order_number));
        validations = new ArrayList<Validator.Validation>();
        validations.add(validation);
        validator.addValidations(orderNoForm, validations);


        //所属客户
        custmForm = (TextImageNormalForm) findViewById(R.id.tinf_custm);
        custmForm.backupWithFormValue();
        custmForm.setOnClickListener(this);
        // The customer rule exists only when the subclass requires a customer; the provider yields
        // "ok" only for an id above 0.
        if (isCustomerRequired()) {
            validation = new Validator.Validation(".+", getString(R.string.please_select_custm));
            validations = new ArrayList<Validator.Validation>();
            validations.add(validation);
            validator.addValidations(custmForm, validations);
        }

        //所属产品
        productForm = (TextImageNormalForm) findViewById(R.id.tinf_product);
        productForm.backupWithFormValue();
        productForm.setOnClickListener(this);

        // Registered whatever the switch; the provider returns "ok" for a disabled product field,
        // so the rule only bites when it is enabled.
        validation = new Validator.Validation(".+", getString(R.string.please_select_product));
        validations = new ArrayList<Validator.Validation>();
        validations.add(validation);
        validator.addValidations(productForm, validations);

        //预计成单日期
        dateForm = (TextImageNormalForm) findViewById(R.id.tinf_date_of_order);
        dateForm.backupWithFormValue();
        dateForm.setOnClickListener(this);

        // Same pattern as the product rule: the provider returns "ok" when the date is disabled or
        // has a value.
        validation = new Validator.Validation(".+", getString(R.string.please_select_date_of_order));
        validations = new ArrayList<Validator.Validation>();
        validations.add(validation);
        validator.addValidations(dateForm, validations);

        //负责人
        ownerForm = (TextImageNormalForm) findViewById(R.id.tinf_owner_of_order);
        ownerForm.backupWithFormValue();
        ownerForm.setOnClickListener(this);

        // Passes when the owner field is disabled or holds a value with a contact.
        validation = new Validator.Validation(".+", getString(R.string.please_select_owner));
        validations = new ArrayList<Validator.Validation>();
        validations.add(validation);
        validator.addValidations(ownerForm, validations);

        //备注
        remarkLayout = (PropFormLayout) findViewById(R.id.pfl_remark);
        remarkLayout.setUniqueTag(REMARK_FORM_ID);
        remarkLayout.setPropFormMaker(propFormMaker);
        // Only the remark prop (id 57) is limited to 500 characters when its form is
        // text-editable.
        remarkLayout.setFormDecorator(new PropFormLayout.FormDecorator() {
            @Override
            public void decorate(Form f, PropFieldExtra pfe) {
                if (pfe != null) {
                    if (pfe.getPropId() == 57) {
                        if (f instanceof TextEditableForm) {
                            ((TextEditableForm) f).addFilter(new InputFilter.LengthFilter(500));
                        }
                    }
                }
            }
        });

        // Children are cast to CrmRemovableContractBuildView by the leave and finish checks.
        contractContainer = (LinearLayout) findViewById(R.id.ll_add_contract);
        LayoutTransitionUtils.enableLayoutTransition(contractContainer);
    }

    protected void chooseCustomer() {
        // The pick returns either through onActivityResult under REQUEST_CUSTOMER or through
        // onNewIntent.
        IntentManager.CustomerIntents.startCustomerListSelect(this, getClass(),
                false, null, false, REQUEST_CUSTOMER);
    }

    /**
     * 所属客户是否必选
     */
    protected abstract boolean isCustomerRequired();

    /**
     * 退出提醒信息
     */
    protected abstract String getLeaveConfirmText();

    /**
     * Subclass hook; product picks and edits come back as REQUEST_PRODUCT and REQUEST_PRODUCT_NUM
     * results.
     */
    protected void onProductFieldClicked() {
    }

    protected void showDatePicker() {
        if (dateDialog == null) {
            Calendar selectedCalendar = null;
            // Starts from the stored date if there is one, else from the device clock plus the
            // server offset.
            OrderDateValue fv = (OrderDateValue) dateForm.getFormValue();
            if (fv != null) {
                selectedCalendar = TimeUtils.toCalendar(fv.timeMillis);
            } else {
                selectedCalendar = TimeUtils.toCalendar(System.currentTimeMillis() + timeOffset);
            }

            // The range is five years either side of the initial selection, with milliseconds
            // cleared on all three calendars. Example: a selection in year Y allows Y-5 to Y+5
            // from the same day and time.
            Calendar minDate = TimeUtils.getCalendar();
            minDate.setTimeInMillis(selectedCalendar.getTimeInMillis());
            minDate.add(Calendar.YEAR, -5);
            Calendar maxDate = TimeUtils.getCalendar();
            maxDate.setTimeInMillis(selectedCalendar.getTimeInMillis());
            maxDate.add(Calendar.YEAR, 5);
            int[] clearType = {Calendar.MILLISECOND};
            TimeUtils.clearFields(minDate, clearType);
            TimeUtils.clearFields(maxDate, clearType);
            TimeUtils.clearFields(selectedCalendar, clearType);

            // Year, month and day wheels; passing this as the formatter makes format2 label the
            // wheel items.
            dateDialog = new DateTimeWheelDialog(CrmOrderBaseEditActivity.this,
                    minDate,
                    maxDate,
                    selectedCalendar,
                    new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH},
                    null, this, false);
            dateDialog.setTitle(R.string.select_date_of_order);
            dateDialog.setConfirmListener(this);
        }
        dateDialog.show();
    }

    protected void chooseOwner() {
        // Single-person chooser that includes the current user and closes on select; onNewIntent
        // applies a result only for choose type 1 with request code 1.
        Chooser.ChooserParams csp = new Chooser.ChooserParams(CrmOrderBaseEditActivity.this,
                0, getString(R.string.bp_choose_person));

        csp.singleSelect = true;
        csp.showSelf = true;
        csp.multiSelect = false;
        csp.finishOnSelect = true;
        csp.chooseType = 1;

        Contact owner = null;
        OwnerValue fv = (OwnerValue) ownerForm.getFormValue();
        if (fv != null) {
            owner = fv.contact;
        }
        // Preselects the current owner so the chooser opens with it marked.
        if (owner != null) {
            csp.selectedContacts.add(owner);
        }
        IntentManager.MiscIntents.startChooserFromParam(this, csp);
    }


    @Override
    public void onClick(View v) {
        // The four clickable fixed fields route to their pickers; super.onClick still runs
        // afterwards for every view.
        switch (v.getId()) {
            case R.id.tinf_custm: {
                chooseCustomer();
            }
            break;
            case R.id.tinf_product: {
                onProductFieldClicked();
            }
            break;
            case R.id.tinf_date_of_order: {
                showDatePicker();
            }
            break;
            case R.id.tinf_owner_of_order: {
                chooseOwner();
            }
            break;
        }
        super.onClick(v);
    }

    /**
     * 离开确认提示框
     */
    private void showLeaveDialog() {
        // Confirming finishes the screen without saving; the text comes from the subclass.
        showConfirmDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrmOrderBaseEditActivity.this.finish();
            }
        }, getLeaveConfirmText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onLeftButtonClick() {

        // Only enabled fields count, so changes in a hidden form are ignored; evaluation stops at
        // the first changed field.
        final boolean changed = (isSumEnabled() && sumForm.isChangeWithFormValue()) ||
                (isCustmEnabled() && custmForm.isChangeWithFormValue()) ||
                (isProductEnabled() && productForm.isChangeWithFormValue()) ||
                (isDateEnabled() && dateForm.isChangeWithFormValue()) ||
                (isOwnerEnabled() && ownerForm.isChangeWithFormValue()) ||
                (isOrderNoEnabled() && orderNoForm.isChangeWithFormValue());

        // Checks run in order: fixed fields, optional layout, remark layout, then contract views;
        // the first change found shows the dialog.
        if (changed) {
            showLeaveDialog();
        } else if (this.optionalLayout != null && this.optionalLayout.hasChanges()) {
            showLeaveDialog();
        } else if (this.remarkLayout != null && this.remarkLayout.hasChanges()) {
            showLeaveDialog();
        } else {
            if (contractContainer.getChildCount() > 0) {
                int count = contractContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    CrmRemovableContractBuildView view = (CrmRemovableContractBuildView) contractContainer.getChildAt(i);
                    if (view.getContractBuildView().isChanged()) {
                        showLeaveDialog();
                        // Returns so the default left-button behaviour does not run while the
                        // dialog is up.
                        return;
                    }
                }
            }
            // Nothing changed, so the default left-button behaviour runs without a prompt.
            super.onLeftButtonClick();
        }
    }

    /**
     * 校验通过后回调的方法
     */
    protected void onValidated() {
    }

    @Override
    protected void onRightButtonClick() {
        // The form rules run first; only when they pass are the contract views checked, and
        // onValidated runs only if every one of them is valid.
        validator.validate(new ValidatorCallback() {
            @Override
            public void onValid(String msg) {
                if (contractContainer.getChildCount() > 0) {
                    int count = contractContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        CrmRemovableContractBuildView view = (CrmRemovableContractBuildView) contractContainer.getChildAt(i);
                        if (!view.getContractBuildView().checkValid()) {
                            // The first invalid contract view stops the flow silently here; no
                            // toast is shown from this code.
                            return;
                        }
                    }
                }
                onValidated();
            }

            @Override
            public void onInvalid(String msg) {
                // The failing rule's message is shown as a toast.
                showToast(msg);
            }
        }, new FormValidator.ValidationValueProvider() {
                    @Override
                    public String getErrorMessage(Object key) {
                        // An empty default fails the non-empty rules, so any form that does not
                        // set a result blocks validation; "ok" is a placeholder that passes them.
                        String result = "";
                        if (key == sumForm) {
                            // A disabled sum yields "0", which passes both sum rules.
                            result = isSumEnabled() ? sumForm.getValueTrim() : "0";
                        } else if (key == custmForm) {
                            final CustmValue custmValue = (CustmValue) custmForm.getFormValue();
                            // A customer counts only with an id above 0; setting id 0 from an
                            // empty pick therefore fails.
                            if (custmValue != null && custmValue.customerId > 0) {
                                result = "ok";
                            }
                        } else if (key == productForm) {
                            final ProductValue productValue = (ProductValue) productForm.getFormValue();
                            if (!isProductEnabled() || (productValue != null && CollectionUtils.isNotEmpty((List<?>) productValue.products))) {
                                result = "ok";
                            }
                        } else if (key == dateForm) {
                            OrderDateValue dateValue = (OrderDateValue) dateForm.getFormValue();
                            if (!isDateEnabled() || dateValue != null) {
                                result = "ok";
                            }
                        } else if (key == orderNoForm) {
                            if (isOrderNoEnabled()) {
                                result = orderNoForm.getValueTrim();
                            } else {
                                result = "ok";
                            }
                        } else if (key == ownerForm) {
                            OwnerValue ownerValue = (OwnerValue) ownerForm.getFormValue();
                            if (!isOwnerEnabled() || (ownerValue != null && ownerValue.contact != null)) {
                                result = "ok";
                            }
                        }
                        return result;
                    }
                }

        );

    }

    protected void setCustomerValue(long custmId, String custmName) {
        // Replaces the form's value; the form shows the name through CustmValue.applyTo.
        CustmValue custmValue = new CustmValue(custmId, custmName);
        custmForm.setFormValue(custmValue);
    }

    protected void onCustomerChosen(Intent data) {
        // Reads the Customer list when present, else the CustomerLineVo list; only the first item
        // is used, and an empty or missing list stores id 0 and an empty name, which CustmValue
        // treats as empty.
        if (data.hasExtra("extra_customer_selected")) {
            List<Customer> customers = data.getParcelableArrayListExtra("extra_customer_selected");
            if (CollectionUtils.isNotEmpty(customers)) {
                Customer customer = customers.get(0);
                setCustomerValue(customer.serverId, customer.name);
            } else {
                setCustomerValue(0, "");
            }
        } else {
            List<CustomerLineVo> customers = data.getParcelableArrayListExtra("extra_customer_vos_selected");
            if (CollectionUtils.isNotEmpty(customers)) {
                CustomerLineVo customer = customers.get(0);
                setCustomerValue(customer.serverId, customer.name);
            } else {
                setCustomerValue(0, "");
            }
        }
    }

    private void onProductsChosen(Intent data) {
        // The whole product list is replaced by the returned list.
        ArrayList<CrmOrderProduct> products = data.getParcelableArrayListExtra("extra_data");
        setProductValue(products);
    }

    private void onProductEdited(Intent data) {
        // A product id of -1 marks a new manual entry, which gets a fresh id from nextProductId
        // before being merged.
        CrmOrderProduct cop = data.getParcelableExtra("extra_data");
        if (cop != null) {
            if (cop.productId == -1L) {
                cop.productId = nextProductId();
            }
            cop.isFreshManual = true;
            updateProduct(cop);
        } else {
            logMessage("cop == null");
        }
    }

    protected void setProductValue(ArrayList<CrmOrderProduct> products) {
        String value = joinProductNames(products);
        ProductValue fv = new ProductValue(products, value);
        productForm.setFormValue(fv);
    }

    /**
     * Merges one edited product by productId: a match with empty desc is removed, a match with
     * text gets the new desc, and an unmatched one is added only if it has desc. Example: list [7
     * "a"], edit 7 with "" leaves []; edit 9 with "b" gives [7 "a", 9 "b"].
     */
    protected void updateProduct(final CrmOrderProduct cop) {
        if (cop != null) {
            ProductValue fv = (ProductValue) productForm.getFormValue();
            // A missing value or list is created, and setProductValue stores the result and
            // recomputes the display text.
            if (fv == null) {
                fv = new ProductValue();
            }
            ArrayList<CrmOrderProduct> products = fv.products;
            if (products == null) {
                products = new ArrayList<CrmOrderProduct>();
            }
            int index = CollectionUtils2.indexOf(products, new FilterUtils.Filter2<CrmOrderProduct>() {
                @Override
                public boolean matches(CrmOrderProduct element) {
                    return element != null && (element.productId == cop.productId);
                }
            });

            if (index >= 0) {
                if (TextUtils.isEmpty(cop.desc)) {
                    products.remove(index);
                } else {
                    (products.get(index)).desc = cop.desc;
                }
            } else {
                if (!TextUtils.isEmpty(cop.desc)) {
                    products.add(cop);
                }
            }

            setProductValue(products);
        }
    }

    /**
     * 由form上自记的非虚拟商品id计算下一个
     */
    private long nextProductId() {
        // Takes the largest id among products that are manual or carry a description and adds one.
        // Example: ids 5 (manual) and 9 (neither) give 6; with none qualifying the result is
        // Long.MIN_VALUE + 1.
        long id = Long.MIN_VALUE;
        if (productForm != null) {
            ProductValue pv = (ProductValue) productForm.getFormValue();
            if (pv == null) {
                pv = new ProductValue();
                // As a side effect an empty ProductValue is stored on the form when it had none.
                productForm.setFormValue(pv);
            }
            List<CrmOrderProduct> products = pv.products;
            if (products != null) {
                for (CrmOrderProduct p : products) {
                    if ((p.isFreshManual() || p.hasDesc())
                            && (p.productId > id)) {
                        id = p.productId;
                    }
                }
            }
        }
        id++;
        return id;
    }

    /**
     * Joins each product's description, or its name when it has none, with the localized comma.
     * Example: A with desc "x" and B without gives "x", comma, "B"; null or empty input gives "".
     */
    protected String joinProductNames(List<CrmOrderProduct> products) {
        String pnames = "";
        if (CollectionUtils.isNotEmpty((List<?>) products)) {
            StringBuilder sb = new StringBuilder();
            final int count = products.size();
            for (int i = 0; i < count; i++) {
                final CrmOrderProduct product = products.get(i);
                if (i > 0) {
                    sb.append(getString(R.string.comma));
                }
                sb.append(product.hasDesc() ? product.desc : product.productName);
            }
            pnames = sb.toString();
        }

        return pnames;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK go straight to the superclass without touching any field.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case REQUEST_CUSTOMER: {
                    onCustomerChosen(data);
                }
                break;
                case REQUEST_DATE: {
                    // Date results of dynamic props are forwarded to the optional layout.
                    optionalLayout.handleActivityResult(requestCode, resultCode, data);
                }
                break;
                case REQUEST_PRODUCT: {
                    onProductsChosen(data);
                }
                break;
                case REQUEST_PRODUCT_NUM: {
                    onProductEdited(data);
                }
                break;
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A customer result arriving as a new intent is handled like the activity result;
        // onCustomerChosen then reads whichever customer list extra is present.
        if (intent.hasExtra("extra_customer_sids_selected")) {
            onCustomerChosen(intent);
        } else if (intent.hasExtra("has_choose_type")) {
            final int type = intent.getIntExtra("has_choose_type", 0);
            final int requestId = intent.getIntExtra("request_code", 0);
            // Owner is set only for choose type 1, request code 1 and a non-empty selection, using
            // the first selected contact.
            if (type == 1 && requestId == 1 && CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())) {// 人员选择结果
                setOwnerValue((Contact) MoaApplication.getInstance2().getRosterChooser().getSelectedContacts().get(0));
            }
            // Chooser state is reset after every choose result, whether or not an owner was
            // applied.
            ChooserParamHolder.resetAll();
        }
    }

    protected void setOwnerValue(Contact contact) {
        OwnerValue ownerValue = new OwnerValue(contact);
        ownerForm.setFormValue(ownerValue);
    }


    @Override
    public String format2(int contentIndex, Calendar minDate, boolean leaving, int calendarField) {
        String text = "";
        switch (calendarField) {
            case Calendar.YEAR: {
                if (yearUnit == null) {
                    yearUnit = getString(R.string.unit_year);
                }
                text = contentIndex + yearUnit;
            }
            break;
            case Calendar.MONTH: {
                if (monthUnit == null) {
                    monthUnit = getString(R.string.unit_month);
                }
                text = contentIndex + 1 + monthUnit;
            }
            break;
            case Calendar.DATE: {
                if (dayUnit == null) {
                    dayUnit = getString(R.string.unit_ri);
                }
                text = contentIndex + dayUnit;
            }
            break;
        }
        return text;
    }

    @Override
    public boolean confirm(Context context, WheelDialog wd, int... newValueIndices) {
        DateTimeWheelDialog dtwd = (DateTimeWheelDialog) wd;
        // The chosen time is stored both as millis and as text formatted with the app's date
        // pattern and time zone.
        long millis = dtwd.getSelectedDate().getTimeInMillis();

        setDateValue(TimeUtils.formatTime(millis, TimeUtils.DATE_PATTERN, TimeUtils.getTimeZone()), millis);
        return true;
    }

    protected void setDateValue(String text, long millis) {
        // The form shows the text through OrderDateValue.applyTo, while the millis seed the picker
        // next time.
        OrderDateValue odv = new OrderDateValue(millis, text);
        dateForm.setFormValue(odv);
    }

    /**
     * 客户字段值
     */
    protected static class CustmValue extends FormValue<TextImageNormalForm> {

        /**
         * Written and read in the same order, id then name, in writeToParcel and the Parcel
         * constructor.
         */
        long customerId;
        String customerName;

        public CustmValue(long customerId, String customerName) {
            this.customerId = customerId;
            this.customerName = customerName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(customerId);
            dest.writeString(customerName);
        }

        protected CustmValue(Parcel in) {
            this.customerId = in.readLong();
            this.customerName = in.readString();
        }

        public static final Parcelable.Creator<CustmValue> CREATOR = new Parcelable.Creator<CustmValue>() {
            @Override
            public CustmValue createFromParcel(Parcel source) {
                return new CustmValue(source);
            }

            @Override
            public CustmValue[] newArray(int size) {
                return new CustmValue[size];
            }
        };

        @Override
        public boolean isEmpty() {
            // Ids of 0 or below count as empty, matching the placeholder stored by
            // onCustomerChosen.
            return this.customerId <= 0;
        }

        @Override
        public void applyTo(TextImageNormalForm form) {
            form.setValue(customerName);
        }
    }

    /**
     * 产品字段值
     */
    protected static class ProductValue extends FormValue<TextImageNormalForm> {

        /**
         * The list and text are written and read in the same order; products use
         * CrmOrderProduct.CREATOR on the way back.
         */
        public ArrayList<CrmOrderProduct> products;
        public String displayText;

        public ProductValue() {

        }

        public ProductValue(ArrayList<CrmOrderProduct> products, String displayText) {
            this.products = products;
            this.displayText = displayText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(products);
            dest.writeString(displayText);
        }

        protected ProductValue(Parcel in) {
            this.products = in.createTypedArrayList(CrmOrderProduct.CREATOR);
            this.displayText = in.readString();
        }

        public static final Parcelable.Creator<ProductValue> CREATOR = new Parcelable.Creator<ProductValue>() {
            @Override
            public ProductValue createFromParcel(Parcel source) {
                return new ProductValue(source);
            }

            @Override
            public ProductValue[] newArray(int size) {
                return new ProductValue[size];
            }
        };

        @Override
        public boolean isEmpty() {
            // Empty only when there are no products and no text at all; an empty list with "" text
            // from joinProductNames still counts as non-empty.
            return (!CollectionUtils.isNotEmpty((List<?>) products))
                    && displayText == null;
        }

        @Override
        public void applyTo(TextImageNormalForm form) {
            form.setValue(displayText);
        }
    }

    /**
     * 预期订单日期字段值
     */
    protected static class OrderDateValue extends FormValue<TextImageNormalForm> {

        /**
         * Empty only when text is null; the millis are not checked.
         */
        public long timeMillis;
        public String text;

        public OrderDateValue(long timeMillis, String text) {
            this.timeMillis = timeMillis;
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(timeMillis);
            dest.writeString(text);
        }

        protected OrderDateValue(Parcel in) {
            this.timeMillis = in.readLong();
            this.text = in.readString();
        }

        public static final Parcelable.Creator<OrderDateValue> CREATOR = new Parcelable.Creator<OrderDateValue>() {
            @Override
            public OrderDateValue createFromParcel(Parcel source) {
                return new OrderDateValue(source);
            }

            @Override
            public OrderDateValue[] newArray(int size) {
                return new OrderDateValue[size];
            }
        };

        @Override
        public boolean isEmpty() {
            return text == null;
        }

        @Override
        public void applyTo(TextImageNormalForm form) {
            form.setValue(text);
        }
    }

    /**
     * 负责人字段值
     */
    protected static class OwnerValue extends FormValue<TextImageNormalForm> {
        /**
         * Parcelled through Contact's own Parcelable form with its class loader.
         */
        public Contact contact;

        public OwnerValue(Contact contact) {
            this.contact = contact;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(contact, flags);
        }

        protected OwnerValue(Parcel in) {
            this.contact = in.readParcelable(Contact.class.getClassLoader());
        }

        public static final Parcelable.Creator<OwnerValue> CREATOR = new Parcelable.Creator<OwnerValue>() {
            @Override
            public OwnerValue createFromParcel(Parcel source) {
                return new OwnerValue(source);
            }

            @Override
            public OwnerValue[] newArray(int size) {
                return new OwnerValue[size];
            }
        };

        @Override
        public boolean isEmpty() {
            // A value without a contact counts as empty.
            return contact == null;
        }

        @Override
        public void applyTo(TextImageNormalForm form) {
            // Shows the contact's name; the contact is dereferenced directly here.
            form.setValue(contact.name);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same change check and leave prompt as the cancel button.
        onLeftButtonClick();
    }

    @Override
    protected String getLoggingTag() {
        return "CrmOrderBaseEditActivitys";
    }
}
