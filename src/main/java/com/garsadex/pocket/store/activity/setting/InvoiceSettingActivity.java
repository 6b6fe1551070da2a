/*
 * Lets the user edit invoice settings in two forms: a normal invoice (form type 1) and a
 * value-added invoice (form type 2), which share the receiver, phone and address fields.
 * refreshData dispatches tasks 202 and 203, and getValue answers them from the intent extras or
 * from AccountService defaults; it also dispatches task 201, which getValue answers with the
 * cached region tree. onTaskResult routes each result to an apply method that binds it into the
 * views. Province, city and district names and their wheel indexes each live in a single field,
 * and every form-type variant of their accessors reads and writes that field, so both forms share
 * one address selection. On submit, onFormDataReady turns the current form into an entity and
 * shows a confirmation dialog; a confirmed submission goes to StoreService3, and on success the
 * saved entity is returned to the caller as the activity result.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.Backup;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.FormField;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.vo.EntityFieldSet.DetailFields;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.City;
import com.garsadex.pocket.store.entity.County;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.InvoiceDetailBase;
import com.garsadex.pocket.store.entity.Province;
import com.garsadex.pocket.store.entity.RegionResponse;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.AddedValueInvoiceLayout;
import com.garsadex.pocket.store.widget.InvoiceDetailDialog;
import com.garsadex.pocket.store.widget.InvoiceDialog;
import com.garsadex.pocket.store.widget.NormalInvoiceLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;
import com.garsadex.pocket.uin.widget.EditableLayout;
import com.garsadex.pocket.uin.widget.IconTextSelectView;
import com.garsadex.pocket.uin.widget.SingleSelectLayout;
import com.garsadex.pocket.uin.widget.SingleSelectLayout.OnSingleSelectChangeListener;
import com.garsadex.pocket.uin.widget.StoreWheelDialog;
import com.garsadex.pocket.uin.widget.TextTouchableLayout;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.uin.widget.WheelDialog.ConfirmListener;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

/**
 * 发票设置
 */
@FormEntity(a = DetailFields.class)
public class InvoiceSettingActivity extends BaseSubmitActivity implements DialogInterface.OnShowListener, OnSingleSelectChangeListener, ConfirmListener {

    // ///////////////////////////
    // 输入
    // ///////////////////////////

    private int invoiceType;

    /**
     * Invoice detail passed in by the caller. When it is null, task 202 falls back to
     * AccountService.getDefaultInvoiceDetail().
     */
    private InvoiceDetail invoiceDetail;

    /**
     * Value-added invoice data passed in by the caller. When it is null, task 203 uses
     * AccountService.getDefaultDomainInfo(). restoreSelection also checks isValid on it to pick
     * the first tab when no invoice type was given.
     */
    private DomainInfo domainInfo;

    /**
     * When true, ActivityUtils applies a transition after loading, and onActivityFinish is called
     * when the activity finishes.
     */
    private boolean animate;

    // ///////////////////////////
    // UI
    // ///////////////////////////

    private DetailFields normalInvoiceForm;

    /**
     * Set only when applyDomainInfo receives non-null data, and normalInvoiceForm likewise only
     * from applyInvoiceDetail. getFormData2 returns one of the two by form type, so each stays
     * null if its data never loaded.
     */
    private DetailFields addedValueInvoiceForm;

    /**
     * Two options are added to it in onLoadFinished2: index 0 is the normal invoice and index 1
     * the value-added invoice. getFormId derives the form type from this selection.
     */
    private SingleSelectLayout invoiceTypeLayout;

    /**
     * Hidden or shown by updateLayoutVisibility. It holds its own taxpayer id view, which has the
     * same id as the one in the value-added panel.
     */
    private NormalInvoiceLayout normalInvoiceLayout;

    private AddedValueInvoiceLayout addedValueInvoiceLayout;

    /**
     * The two patterns require at least one character and at least two characters, matching the
     * two message resources. Here e and h are 1, the same value passed as the second argument when
     * the normal invoice form is bound.
     */
    @Backup(a = 1)
    @FormField(b = 1, c = 2, d = 1, e = 1)
    @Validate(a = { "(.|\\s)+", "(.|\\s){2,}" }, b = { R.string.validate_invoice_title_cannot_be_empty, R.string.validate_invoice_title_must_at_least_has_2_words }, f = 1, g = 0, h = 1)
    public EditableLayout invoiceTitleLayout;

    /**
     * Looked up inside normalInvoiceLayout, because the value-added panel contains a view with the
     * same id.
     */
    @Backup(a = 1)
    @FormField(b = 9, c = 2, d = 1, e = 1)
    @Validate(a = "(.|\\s)+", b = R.string.validate_enter_id_of_tax_payer, f = 1, g = 1, h = 1)
    public EditableLayout taxpayerIdLayout;

    /**
     * Fields whose e and h are 2 belong to the value-added form, which applyDomainInfo binds with
     * the value 2.
     */
    @Backup(a = 2)
    @FormField(b = 8, c = 2, d = 1, e = 2)
    @Validate(a = { "(.|\\s)+", "(.|\\s){2,}" }, b = { R.string.validate_enter_company_name, R.string.validate_company_name_at_least_2_words }, f = 1, g = 0, h = 2)
    public EditableLayout companyNameLayout;

    /**
     * Shares its view id with taxpayerIdLayout, so onResume2 finds it inside
     * addedValueInvoiceLayout.
     */
    @Backup(a = 2)
    @FormField(b = 9, c = 2, d = 1, e = 2)
    @Validate(a = "(.|\\s)+", b = R.string.validate_enter_id_of_tax_payer, f = 1, g = 1, h = 2)
    public EditableLayout addedValueTaxpayerIdLayout;

    @Backup(a = 2)
    @FormField(b = 10, c = 2, d = 1, e = 2)
    @Validate(a = { "(.|\\s)+", "(.|\\s){2,}" }, b = { R.string.validate_enter_addr_of_reg, R.string.validate_addr_of_reg_at_least_2_words }, f = 1, g = 2, h = 2)
    public EditableLayout registerAddressLayout;

    /**
     * Only checked for being non-empty. onLoadFinished2 sets a phone keyboard and caps the length
     * at 20.
     */
    @Backup(a = 2)
    @FormField(b = 11, c = 2, d = 1, e = 2)
    @Validate(a = { "(.|\\s)+" }, b = R.string.validate_enter_phone_of_reg, f = 1, g = 3, h = 2)
    public EditableLayout registerPhoneLayout;

    @Backup(a = 2)
    @FormField(b = 12, c = 2, d = 1, e = 2)
    @Validate(a = { "(.|\\s)+", "(.|\\s){2,}" }, b = { R.string.validate_enter_bank_name, R.string.validate_bank_name_at_least_2_words }, f = 1, g = 4, h = 2)
    public EditableLayout bankNameLayout;

    /**
     * Only checked for being non-empty. onLoadFinished2 makes the input numeric and caps it at 30
     * characters.
     */
    @Backup(a = 2)
    @FormField(b = 13, c = 2, d = 1, e = 2)
    @Validate(a = { "(.|\\s)+" }, b = R.string.validate_enter_bank_account, f = 1, g = 5, h = 2)
    public EditableLayout bankAccountLayout;

    /**
     * Receiver and address fields carry e and h of 0. That is the same value buildDefaultForm's
     * form is bound with when the loaded data lacks a complete address.
     */
    @Backup(a = 0)
    @FormField(b = 2, c = 2, d = 1, e = 0)
    @Validate(a = { "(.|\\s)+", "(.|\\s){2,}" }, b = { R.string.validate_receiver_name_cannot_be_empty, R.string.validate_receiver_name_must_at_least_has_2_words }, f = 1, g = 100, h = 0)
    public EditableLayout receiverLayout;

    /**
     * The second pattern requires exactly 11 digits. onLoadFinished2 caps the field at 11
     * characters with a numeric keyboard, so a full entry can match.
     */
    @Backup(a = 0)
    @FormField(b = 3, c = 2, d = 1, e = 0)
    @Validate(a = { "(.|\\s)+", "\\d{11,11}" }, b = { R.string.validate_telephone_cannot_be_empty, R.string.validate_telephone_must_be_11_digits_long }, f = 1, g = 101, h = 0)
    public EditableLayout telephoneLayout;

    /**
     * Tree of provinces, cities and counties. It first holds the cached response from task 201,
     * and a non-null result from StoreService3.loadRegions replaces it later.
     */
    private RegionResponse districtTree;

    /**
     * Created on the first showDistrictPicker call, using the tree districtTree holds at that
     * moment, and reused afterwards.
     */
    private StoreWheelDialog districtPicker;

    @Backup(a = 0)
    @Validate(a = "(.|\\s)+", b = R.string.validate_district_must_be_selected, f = 1, g = 102, h = 0)
    public TextTouchableLayout districtLayout;

    /**
     * These hold names, not views. confirm sets them from the picker, and the apply methods copy
     * them into a freshly loaded form when any of them is already set. Their accessors ignore the
     * form type, so both forms share them.
     */
    @FormField(a = true, b = 4, e = 0)
    public String province;

    @FormField(a = true, b = 5, e = 0)
    public String city;

    @FormField(a = true, b = 6, e = 0)
    public String district;

    @Backup(a = 0)
    @FormField(b = 7, c = 2, d = 1, e = 0)
    @Validate(a = { "(.|\\s)+", "(.|\\s){2,}" }, b = { R.string.validate_addr_detail_cannot_be_empty, R.string.validate_add_detail_must_be_at_least_2_words }, f = 1, g = 103, h = 0)
    public EditableLayout addressDetailLayout;

    /**
     * Wheel positions of the current selection, null when unknown. restoreSpinners derives them
     * from the names, confirm sets them from the picker, and onShow passes them to the wheel.
     */
    private Integer provinceIndex;

    private Integer cityIndex;

    private Integer districtIndex;

    // //////////////////////////////////////////////////////////////////
    // 实现框架定义的接口
    // //////////////////////////////////////////////////////////////////

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // -1 means the caller asked for no type, and restoreSelection then chooses a tab from
        // domainInfo.
        invoiceType = intent.getIntExtra("extra_invoice_type", -1);
        invoiceDetail = intent.getParcelableExtra("extra_invoice_detail");
        domainInfo = intent.getParcelableExtra("extra_domain_info");
        animate = intent.getBooleanExtra("extra_animate", false);
        return intent;
    }

    @Override
    public boolean shouldFocusInput() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.bill_setting);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish };
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        initPictureLayout();
        // Both form tasks are dispatched before the region task 201.
        requestSetting();
    }

    /**
     * 初始化填写框
     */
    protected void initPictureLayout() {
        // Dispatches the shown form's task last: for type 2, task 203 follows 202, and for type 1,
        // task 202 follows 203. getFormId reads invoiceTypeLayout, so onResume2 must have found it
        // before this runs.
        int formType = getFormId();
        if (formType == 2) {
            dispatchAction(202, 0, new Object[0]);
            dispatchAction(203, 0, new Object[0]);
        } else if (formType == 1) {
            dispatchAction(203, 0, new Object[0]);
            dispatchAction(202, 0, new Object[0]);
        }
    }

    private void requestSetting() {
        dispatchAction(201, 0, new Object[0]);
    }

    @Override
    public Object getValue(int taskId, int param, Object... args) {
        switch (taskId) {
            case 201:
                // This may be null, in which case applyRegionResponse asks the server with version
                // 0.
                return AccountService.getRegionResponse();
            case 202:
                // Data passed by the caller takes precedence over the stored default.
                return invoiceDetail != null ? invoiceDetail : AccountService.getDefaultInvoiceDetail();
            case 203:
                return domainInfo != null ? domainInfo : AccountService.getDefaultDomainInfo();
        }
        return super.getValue(taskId, param, args);
    }

    @Override
    public void onTaskResult(int taskId, int param, Object result) {
        // Each result is cast to the type getValue returns for the same task id.
        switch (taskId) {
            case 201:
                applyRegionResponse((RegionResponse) result);
                break;
            case 202:
                applyInvoiceDetail((InvoiceDetail) result);
                break;
            case 203:
                applyDomainInfo((DomainInfo) result);
                break;
            default:
                super.onTaskResult(taskId, param, result);
                break;
        }
    }

    /**
     * Joins the names with single spaces and leaves out null parts. A space goes only before the
     * city and district, so ("P", null, "D") shows "P D" while (null, "C", null) shows " C".
     * getDistrictLayout returns the single districtLayout for any type, and that field is null
     * until onResume2 has run.
     */
    private void showAddress(String provinceName, String cityName, String districtName, int type) {
        TextTouchableLayout districtLayout = getDistrictLayout(type);
        if (districtLayout != null) {
            StringBuilder value = new StringBuilder();
            value.append(provinceName == null ? "" : provinceName)
                    .append(cityName == null ? "" : " " + cityName)
                    .append(districtName == null ? "" : " " + districtName);
            districtLayout.setValue(value.toString());
        }
    }

    // /////////////////////////////////////////////////////////////////
    // 解析申请设置结果
    // /////////////////////////////////////////////////////////////////

    /**
     * @category 读取配置信息使用
     */
    protected DetailFields buildDefaultForm() {
        // Builds a form holding only the current contact: the contact's name goes into phone and
        // the job number into email.
        Contact createor = ApplicationUtils.getCurrentContact();
        DetailFields form = new DetailFields();
        form.phone = createor.name;
        form.email = createor.jobNumber;
        return form;
    }

    private void applyInvoiceDetail(InvoiceDetail detail) {
        if (detail != null) {
            DetailFields form = new DetailFields(detail);
            normalInvoiceForm = form;
            // If the picker already chose a region, those names replace the loaded ones, so a
            // reload keeps the user's choice. Here fax, address and zipCode carry the province,
            // city and district, as the showAddress call shows.
            if (province != null || city != null || district != null) {
                form.fax = province;
                form.address = city;
                form.zipCode = district;
            }
            bindField(form, 1);
            showAddress(form.fax, form.address, form.zipCode, 1);
            restoreSpinners(1);
        }
        // Contact defaults are bound with 0 whenever there is no detail or its address is
        // incomplete, even after the detail was bound above.
        if (detail == null || !detail.isAddressComplete()) {
            bindField(buildDefaultForm(), 0);
        }
        // Runs whether or not the detail was null.
        bindFormView(1);
    }

    /**
     * Follows the same steps as applyInvoiceDetail, but for the value-added form: the result is
     * stored in addedValueInvoiceForm and bound with 2.
     */
    private void applyDomainInfo(DomainInfo info) {
        if (info != null) {
            DetailFields form = new DetailFields(info);
            addedValueInvoiceForm = form;
            if (province != null || city != null || district != null) {
                form.fax = province;
                form.address = city;
                form.zipCode = district;
            }
            bindField(form, 2);
            showAddress(form.fax, form.address, form.zipCode, 2);
            restoreSpinners(2);
        }
        if (info == null || !info.isAddressComplete()) {
            bindField(buildDefaultForm(), 0);
        }
        bindFormView(2);
    }

    private void applyRegionResponse(RegionResponse regions) {
        districtTree = regions;
        // Restores the wheel indexes from the cached tree at once, before the network request,
        // which passes the cached version or 0 when there is no cache.
        restoreSpinners(1);
        restoreSpinners(2);
        StoreService3.loadRegions(regions != null ? regions.version.intValue() : 0, new LoadCallback<RegionResponse>() {
            @Override
            public void onSuccess(final RegionResponse returnValue) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may arrive after the activity is gone, and in that case
                        // nothing is touched.
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        // A null success result keeps the cached tree, but restoreSpinners still
                        // runs again.
                        if (returnValue != null) {
                            districtTree = returnValue;
                        }
                        restoreSpinners(1);
                        restoreSpinners(2);
                    }
                });
            }

            @Override
            public void onError(final int code, final String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        showCenterToast(new ErrorMessages().resolveErrorMessage(InvoiceSettingActivity.this, code, desc));
                    }
                });
            }
        });
    }

    /**
     * Turns the stored names into wheel indexes by matching names in order at each level. An
     * unmatched level leaves its index null, but the next level still searches entry 0. For
     * example, if the province is found at 3 and the city is not found, the district is looked up
     * in the first city of province 3, giving (3, null, k) or (3, null, null). The indexes are
     * written only when at least one level matched, so a previous selection survives a full miss.
     * The type argument does not change which fields are read or written.
     */
    private void restoreSpinners(int type) {

        Integer pIndex = null;
        Integer cIndex = null;
        Integer dIndex = null;

        Province[] provinces;
        City[] cities;
        County[] counties;

        if (districtTree != null && getProvince(type) != null
                && (provinces = districtTree.getProvinceArray()) != null
                && provinces.length > 0) {

            // 选择省
            for (int i = 0; i < provinces.length; i++) {
                if (provinces[i] != null && getProvince(type) != null && getProvince(type).equals(provinces[i].name)) {
                    pIndex = Integer.valueOf(i);
                    break;
                }
            }

            // 选择城市
            if (getCity(type) != null
                    && (cities = provinces[pIndex == null ? 0 : pIndex].getCityArray()) != null
                    && cities.length > 0) {

                for (int i = 0; i < cities.length; i++) {
                    if (cities[i] != null && getCity(type) != null && getCity(type).equals(cities[i].name)) {
                        cIndex = Integer.valueOf(i);
                        break;
                    }
                }

                // 选择县
                if (getDistrict(type) != null
                        && (counties = cities[cIndex == null ? 0 : cIndex].getCountyArray()) != null
                        && counties.length > 0) {

                    for (int i = 0; i < counties.length; i++) {
                        if (counties[i] != null && getDistrict(type) != null && getDistrict(type).equals(counties[i].name)) {
                            dIndex = Integer.valueOf(i);
                            break;
                        }
                    }

                }

            }

        }

        if (pIndex != null || cIndex != null || dIndex != null) {
            setProvinceIndex(pIndex, type);
            setCityIndex(cIndex, type);
            setDistrictIndex(dIndex, type);
        }

    }

    /**
     * Both forms return their saved entity under "extra_invoice_detail" with RESULT_OK, and
     * onRefresh runs first.
     */
    protected void finishWithResult(InvoiceDetailBase detail) {
        onRefresh();
        Intent result = new Intent();
        result.putExtra("extra_invoice_detail", detail);
        setResult(RESULT_OK, result);
        finish();
    }

    // /////////////////////////////////////////////////////////////////
    // 提交保存
    // /////////////////////////////////////////////////////////////////

    @Override
    protected Object getFormData2() {
        int formType = getFormId();
        // Returns null when the data for the selected type never loaded.
        return formType == 1 ? normalInvoiceForm : (formType == 2 ? addedValueInvoiceForm : null);
    }

    @Override
    protected void onFormDataReady(Object formData) {
        int formType = getFormId();
        DetailFields form = (DetailFields) formData;
        if (formType == 1) {
            final InvoiceDetailDialog dialog;
            // The dialog shows the entity built from the form for confirmation. The left button
            // only dismisses it, which leaves the form open for edits.
            final InvoiceDetail detail = new InvoiceDetail(form);
            dialog = StoreTextHelper.createInvoiceDialog(this, detail);
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the progress indicator appears, so the two
                    // are never shown together.
                    dialog.dismiss();
                    showProgress(R.string.submitting);
                    StoreService3.submitInvoiceDetail(detail, new LoadCallback<InvoiceDetail>() {
                        @Override
                        public void onSuccess(final InvoiceDetail returnValue) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The submission may finish after the activity is gone, and
                                    // then the result is dropped.
                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    finishWithResult(returnValue);
                                }
                            });
                        }

                        @Override
                        public void onError(final int code, final String desc) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    // onRefresh runs before the message. A non-empty server
                                    // description is shown as is; otherwise the code is resolved
                                    // by ErrorMessages.
                                    onRefresh();
                                    if (!TextUtils.isEmpty(desc)) {
                                        showCenterToast(desc);
                                    } else {
                                        new ErrorMessages().showErrorToast(InvoiceSettingActivity.this, code);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            dialog.show();
        } else if (formType == 2) {
            // Uses the same confirm-then-submit flow for value-added data, sent through
            // submitDomainInfo.
            final DomainInfo info = new DomainInfo(form);
            final InvoiceDialog dialog = StoreTextHelper.createValueAddedInvoiceDialog(this, info);
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress(R.string.submitting);
                    StoreService3.submitDomainInfo(info, new LoadCallback<DomainInfo>() {
                        @Override
                        public void onSuccess(final DomainInfo returnValue) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    finishWithResult(returnValue);
                                }
                            });
                        }

                        @Override
                        public void onError(final int code, final String desc) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    onRefresh();
                                    if (!TextUtils.isEmpty(desc)) {
                                        showCenterToast(desc);
                                    } else {
                                        new ErrorMessages().showErrorToast(InvoiceSettingActivity.this, code);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            dialog.show();
        } else {
            // getFormId as written returns only 1 or 2. This branch shows a toast and logs the
            // type it got.
            showCenterToastById(R.string.illegal_state_of_activity);
            AppLogger.error("InvoiceSettingActivity", "illegal activityState : " + formType);
        }
    }

    @Override
    protected void onConfirmExit() {
        // Only the positive button has a listener, so choosing "no" just closes the dialog and the
        // activity stays open.
        new MoaAlertDialog.Builder(this).setMessage(getString(R.string.sure_to_quit_setting))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    protected void onSubmitData() {
        // Finishes without saving. Submission happens through onFormDataReady.
        finish();
    }

    // /////////////////////////////////////////////////////////////////
    // UI事件响应
    // /////////////////////////////////////////////////////////////////

    @Override
    protected int getFormId() {
        // Any index other than 0, including one meaning nothing is selected, maps to form type 2.
        return invoiceTypeLayout.getSelectedindex() == 0 ? 1 : 2;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.activity_bill_setting;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        invoiceTypeLayout = (SingleSelectLayout) findViewById(R.id.ssl_invoice_type);
        normalInvoiceLayout = (NormalInvoiceLayout) findViewById(R.id.il_normal);
        addedValueInvoiceLayout = (AddedValueInvoiceLayout) findViewById(R.id.il_added_value);
        invoiceTitleLayout = (EditableLayout) findViewById(R.id.el_invoice_title);
        // 绑定控件
        taxpayerIdLayout = (EditableLayout) normalInvoiceLayout.findViewById(R.id.el_id_of_taxpayer);
        receiverLayout = (EditableLayout) findViewById(R.id.el_receiver);
        telephoneLayout = (EditableLayout) findViewById(R.id.el_telephone);
        districtLayout = (TextTouchableLayout) findViewById(R.id.ttl_which_district);
        addressDetailLayout = (EditableLayout) findViewById(R.id.el_addr_in_details);

        companyNameLayout = (EditableLayout) findViewById(R.id.el_company_name);
        addedValueTaxpayerIdLayout = (EditableLayout) addedValueInvoiceLayout.findViewById(R.id.el_id_of_taxpayer);
        registerAddressLayout = (EditableLayout) findViewById(R.id.el_addr_of_registration);
        registerPhoneLayout = (EditableLayout) findViewById(R.id.el_phone_of_regestration);
        bankNameLayout = (EditableLayout) findViewById(R.id.el_bank_name);
        bankAccountLayout = (EditableLayout) findViewById(R.id.el_bank_account);

    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // These length caps and keyboard types apply to the value-added fields. The normal and
        // shared fields follow below.
        companyNameLayout.setMaxLength(100);
        companyNameLayout.setSingleLine(false);
        addedValueTaxpayerIdLayout.setMaxLength(30);
        registerAddressLayout.setMaxLength(200);
        registerAddressLayout.setSingleLine(false);
        registerPhoneLayout.setMaxLength(20);
        registerPhoneLayout.setInputtype(InputType.TYPE_CLASS_PHONE);
        bankNameLayout.setMaxLength(100);
        bankNameLayout.setSingleLine(false);
        bankAccountLayout.setMaxLength(30);
        bankAccountLayout.setInputtype(InputType.TYPE_CLASS_NUMBER);

        telephoneLayout.setInputtype(InputType.TYPE_CLASS_NUMBER);
        telephoneLayout.setMaxLength(11);
        invoiceTitleLayout.setMaxLength(200);
        invoiceTitleLayout.setSingleLine(false);
        receiverLayout.setMaxLength(16);
        addressDetailLayout.setMaxLength(200);
        addressDetailLayout.setSingleLine(false);
        // The click reaches onClick, which opens the district picker.
        districtLayout.setOnClickListener(this);
        IconTextSelectView normalInvoiceView = new IconTextSelectView(this);
        normalInvoiceView.setText(R.string.normal_invoice);
        IconTextSelectView addedValueInvoiceView = new IconTextSelectView(this);
        addedValueInvoiceView.setText(R.string.added_value_invoice);
        // Options are added in this order, normal at index 0 and value-added at index 1, to match
        // getFormId, mapTypeToIndex and onSelectionChanged.
        invoiceTypeLayout.setOnSingleSelectChangeListener(this);
        invoiceTypeLayout.addView(normalInvoiceView);
        invoiceTypeLayout.addView(addedValueInvoiceView);
        // Runs only after both options exist and the listener is registered.
        restoreSelection();
        if (animate) {
            ActivityUtils.applyTransition(this);
        }
    }

    @Override
    public void finish() {
        // super.finish runs before onActivityFinish.
        super.finish();
        if(animate) {
            ActivityUtils.onActivityFinish(this);
        }
    }

    private void restoreSelection() {
        // When no type was requested, valid domainInfo selects the value-added tab, and otherwise
        // the normal tab is chosen.
        if (invoiceType == -1) {
            if (domainInfo != null && domainInfo.isValid()) {
                invoiceTypeLayout.selectIndex(mapTypeToIndex(2));
            } else {
                invoiceTypeLayout.selectIndex(mapTypeToIndex(1));
            }
        } else {
            invoiceTypeLayout.selectIndex(mapTypeToIndex(invoiceType));
        }
    }

    /**
     * Maps 1 to 0 and 2 to 1, and any other type falls to 0, the normal invoice.
     */
    private int mapTypeToIndex(int type) {
        int index = 0;
        switch (type) {
            case 1:
                break;
            case 2:
                index = 1;
                break;
        }
        return index;
    }

    private void showDistrictPicker() {
        if (districtPicker == null) {
            districtPicker = new StoreWheelDialog(this, districtTree);
            districtPicker.setTitleVisible(false);
            districtPicker.setConfirmListener(this);
            districtPicker.setOnShowListener(this);
        }
        districtPicker.show();
    }

    @Override
    public void onClick(View v) {
        // Only the district row is handled here, and other ids go to the base class.
        switch (v.getId()) {
            case R.id.ttl_which_district:
                showDistrictPicker();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean confirm(Context context, WheelDialog dialog, int... ids) {
        // The names are cleared first, so without a region tree all three stay null and the shown
        // text is left unchanged. ids hold the province, city and county wheel positions, and each
        // level is applied only when its position is within its array. For example, ids {2, 0, 5}
        // picks province 2, its city 0, and county 5 only if that city has more than five
        // counties.
        setProvince(null);
        setCity(null);
        setDistrict(null);
        if (districtTree != null) {
            Province[] provinces = districtTree.getProvinceArray();
            if (provinces != null && provinces.length > ids[0]) {
                setProvinceIndex(Integer.valueOf(ids[0]));
                setProvince(provinces[ids[0]].name);
                City[] cities = provinces[ids[0]].getCityArray();
                if (cities != null && cities.length > ids[1]) {
                    setCityIndex(Integer.valueOf(ids[1]));
                    setCity(cities[ids[1]].name);
                    County[] counties = cities[ids[1]].getCountyArray();
                    if (counties != null && counties.length > ids[2]) {
                        setDistrictIndex(Integer.valueOf(ids[2]));
                        setDistrict(counties[ids[2]].name);
                    }
                }
            }
        }
        // The display is updated only when at least one name was set.
        if (getProvince() != null || getCity() != null || getDistrict() != null) {
            showAddress(getProvince(), getCity(), getDistrict(), getFormId());
        }
        dialog.dismiss();
        // The dialog has already dismissed itself, and false is returned.
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Positions the wheel only when some index is known, filling missing levels with 0, so (4,
        // null, null) becomes {4, 0, 0}. With no index, the wheel keeps its own starting position.
        if (getProvinceIndex() != null || getCityIndex() != null || getDistrictIndex() != null) {
            if (getProvinceIndex() == null) {
                setProvinceIndex(Integer.valueOf(0));
            }
            if (getCityIndex() == null) {
                setCityIndex(Integer.valueOf(0));
            }
            if (getDistrictIndex() == null) {
                setDistrictIndex(Integer.valueOf(0));
            }
            ((StoreWheelDialog) dialog).setCurrentItems(new int[] { getProvinceIndex(), getCityIndex(), getDistrictIndex() });
        }
    }

    @Override
    public void onSelectionChanged(int newIndex) {
        int formType;
        switch (newIndex) {
            case 0:
                formType = 1;
                break;
            case 1:
                formType = 2;
                break;
            // Indexes other than 0 and 1 leave the panels as they are.
            default:
                return;
        }
        updateLayoutVisibility(formType);
    }

    private void updateLayoutVisibility(int formType) {
        // Hides the other panel, shows the chosen one and realigns only the fields that are now
        // visible.
        if (formType == 1) {
            addedValueInvoiceLayout.setVisibility(View.GONE);
            normalInvoiceLayout.setVisibility(View.VISIBLE);
            invoiceTitleLayout.alignValueToTitle();
            taxpayerIdLayout.alignValueToTitle();
        } else if (formType == 2) {
            normalInvoiceLayout.setVisibility(View.GONE);
            addedValueInvoiceLayout.setVisibility(View.VISIBLE);
            companyNameLayout.alignValueToTitle();
            addedValueTaxpayerIdLayout.alignValueToTitle();
            registerAddressLayout.alignValueToTitle();
            registerPhoneLayout.alignValueToTitle();
            bankNameLayout.alignValueToTitle();
            bankAccountLayout.alignValueToTitle();
        }
    }

    /**
     * @category 安全获得当前视图的省
     */
    private String getProvince() {
        // The form id is passed along, but the two-argument variant ignores it and returns the
        // shared field.
        return getProvince(getFormId());
    }

    private String getProvince(int formId) {
        return province;
    }

    /**
     * @category 安全设置当前视图的省
     */
    private void setProvince(String province) {
        setProvince(province, getFormId());
    }

    private void setProvince(String province, int formId) {
        this.province = province;
    }

    /**
     * @category 安全获得当前视图的市
     */
    private String getCity() {
        return getCity(getFormId());
    }

    private String getCity(int formId) {
        return city;
    }

    /**
     * @category 安全设置当前视图的市
     */
    private void setCity(String city) {
        setCity(city, getFormId());
    }

    private void setCity(String city, int formId) {
        this.city = city;
    }

    /**
     * @category 安全获得当前视图的县
     */
    private String getDistrict() {
        return getDistrict(getFormId());
    }

    private String getDistrict(int formId) {
        return district;
    }

    /**
     * @category 安全设置当前视图的县
     */
    private void setDistrict(String district) {
        // Forwards to setDistrict2, which, like the other setters, ignores the form id.
        setDistrict2(district, getFormId());
    }

    private void setDistrict2(String district, int formId) {
        this.district = district;
    }

    /**
     * @category 安全设置当前视图的省所处的下标
     */
    private void setProvinceIndex(Integer index) {
        setProvinceIndex(index, getFormId());
    }

    private void setProvinceIndex(Integer index, int formId) {
        provinceIndex = index;
    }

    /**
     * @category 安全获得当前视图的省所处的下标
     */
    private Integer getProvinceIndex() {
        return getProvinceIndex(getFormId());
    }

    /**
     * Returns the shared index whatever the form id, as the other index getters do.
     */
    private Integer getProvinceIndex(int formId) {
        return provinceIndex;
    }

    /**
     * @category 安全设置当前视图的市所处的下标
     */
    private void setCityIndex(Integer index) {
        setCityIndex(index, getFormId());
    }

    private void setCityIndex(Integer index, int formId) {
        cityIndex = index;
    }

    /**
     * @category 安全获得当前视图的市所处的下标
     */
    private Integer getCityIndex() {
        return getCityIndex(getFormId());
    }

    private Integer getCityIndex(int formId) {
        return cityIndex;
    }

    /**
     * @category 安全设置当前视图的县所处的下标
     */
    private void setDistrictIndex(Integer index) {
        setDistrictIndex(index, getFormId());
    }

    private void setDistrictIndex(Integer index, int formId) {
        districtIndex = index;
    }

    /**
     * @category 安全获得当前视图的县所处的下标
     */
    private Integer getDistrictIndex() {
        return getDistrictIndex(getFormId());
    }

    private Integer getDistrictIndex(int formId) {
        return districtIndex;
    }

    /**
     * @category 安全获得当前表单的县选择控件
     */
    private TextTouchableLayout getDistrictLayout(int formId) {
        // Returns the one districtLayout for any form id.
        return districtLayout;
    }

}
