/*
 * An invoice settings screen where the user chooses between a normal invoice and a value-added
 * invoice and fills in the fields for that type plus one shared set of receiver fields (name,
 * phone, region, street address). On load it starts background tasks that fetch each invoice
 * type's saved details, or uses the ones passed in the intent, and fetches a cached region tree
 * that a network refresh may later replace. The chosen province, city and district names and their
 * wheel indexes sit in single fields shared by both invoice types. On submit the matching entity
 * is built from the form, shown in a confirmation dialog, saved, and returned as the activity
 * result.
 */
package com.garsadex.pocket.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.annotation.Backup;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.FormField;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.vo.InvoiceVos;
import com.garsadex.pocket.common.vo.InvoiceVos.InvoiceFormVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.callback.InvoiceCallback;
import com.garsadex.pocket.store.service.DefaultInvoiceFactory;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.InvoiceCity;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.InvoiceDetailBase;
import com.garsadex.pocket.store.entity.InvoiceDistrict;
import com.garsadex.pocket.store.entity.InvoiceProvince;
import com.garsadex.pocket.store.entity.InvoiceRegionTree;
import com.garsadex.pocket.store.helper.InvoiceDialogFactory;
import com.garsadex.pocket.store.widget.AddedValueInvoiceLayout;
import com.garsadex.pocket.store.widget.DomainInfoDialog;
import com.garsadex.pocket.store.widget.InvoiceDetailDialog;
import com.garsadex.pocket.store.widget.NormalInvoiceLayout;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;
import com.garsadex.pocket.uin.widget.EditableLayout;
import com.garsadex.pocket.uin.widget.IconTextSelectView;
import com.garsadex.pocket.uin.widget.RegionPickerDialog;
import com.garsadex.pocket.uin.widget.SingleSelectLayout;
import com.garsadex.pocket.uin.widget.TextTouchableLayout;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.procuratorate.R;

/**
 * 发票设置界面
 */
@FormEntity(value = InvoiceVos.InvoiceFormVo.class)
public class InvoiceSettingActivity extends BaseSubmitActivity implements DialogInterface.OnShowListener, SingleSelectLayout.OnSingleSelectChangeListener, WheelDialog.OnConfirmListener {

    /** 选择的发票类型，0 普通 1 增值发票 */
    private SingleSelectLayout invoiceTypeLayout;

    /** 普通发票的设置布局 */
    private NormalInvoiceLayout normalInvoiceLayout;
    /** 增值发票的设置布局 */
    private AddedValueInvoiceLayout addedValueInvoiceLayout;

    /** 收件人公共信息 **/
    /** 收件人姓名 **/
    @FormField(index = 2, valueType = 2, viewType = 1, group = 0)
    @Backup(group = 0)
    @Validate(regex = { "(.|\\s)+", "(.|\\s){2,}" }, messages = { R.string.validate_receiver_name_cannot_be_empty,
            R.string.validate_receiver_name_must_at_least_has_2_words }, order = 100, type = 1, group = 0)
    public EditableLayout receiverLayout;

    /** 收件人联系电话 */
    @FormField(index = 3, valueType = 2, viewType = 1, group = 0)
    @Backup(group = 0)
    @Validate(regex = { "(.|\\s)+", "\\d{11,11}" }, messages = { R.string.validate_telephone_cannot_be_empty,
            R.string.validate_telephone_must_be_11_digits_long }, order = 101, type = 1, group = 0)
    public EditableLayout telephoneLayout;

    /** 收件地址，所在地区 */
    @FormField(rawValue = true, index = 4, group = 0)
    public String province;

    /**
     * Shared by both invoice types, like province and district: the region picker writes it, and
     * applyInvoiceDetail or applyDomainInfo keep it over loaded values once any of the three names
     * is set.
     */
    @FormField(rawValue = true, index = 5, group = 0)
    public String city;

    /**
     * Stays null when the picked city has no district at the chosen index, and showAddress then
     * leaves it out of the displayed text.
     */
    @FormField(rawValue = true, index = 6, group = 0)
    public String district;
    
    /**
     * Validated through its displayed text, which showAddress writes. It has no FormField, so only
     * the three raw string fields carry the region into the form data.
     */
    @Backup(group = 0)
    @Validate(regex = { "(.|\\s)+" }, messages = { R.string.validate_district_must_be_selected }, order = 102, type = 1, group = 0)
    public TextTouchableLayout districtLayout;
    

    /** 收件地址，详细地址 */
    @Backup(group = 0)
    @FormField(index = 7, valueType = 2, viewType = 1, group = 0)
    @Validate(regex = { "(.|\\s)+", "(.|\\s){2,}" }, messages = { R.string.validate_addr_detail_cannot_be_empty,
            R.string.validate_add_detail_must_be_at_least_2_words }, order = 103, type = 1, group = 0)
    public EditableLayout addressDetailLayout;

    /**
     * 公司名称
     */
    @Backup(group = 2)
    @FormField(index = 8, valueType = 2, viewType = 1, group = 2)
    @Validate(regex = { "(.|\\s)+", "(.|\\s){2,}" }, messages = { R.string.validate_enter_company_name,
            R.string.validate_company_name_at_least_2_words }, order = 0, type = 1, group = 2)
    public EditableLayout companyNameLayout;

    /**
     * 纳税人识别号
     */
    @Backup(group = 2)
    @FormField(index = 9, valueType = 2, viewType = 1, group = 2)
    @Validate(regex = "(.|\\s)+", messages = R.string.validate_enter_id_of_tax_payer, order = 1, type = 1, group = 2)
    public EditableLayout taxpayerIdLayout;

    /**
     * 注册地址
     */
    @Backup(group = 2)
    @FormField(index = 10, valueType = 2, viewType = 1, group = 2)
    @Validate(regex = { "(.|\\s)+", "(.|\\s){2,}" }, messages = { R.string.validate_enter_addr_of_reg,
            R.string.validate_addr_of_reg_at_least_2_words }, order = 2, type = 1, group = 2)
    public EditableLayout regAddressLayout;

    /**
     * 注册电话
     */
    @Backup(group = 2)
    @FormField(index = 11, valueType = 2, viewType = 1, group = 2)
    @Validate(regex = "(.|\\s)+", messages = R.string.validate_enter_phone_of_reg, order = 3, type = 1, group = 2)
    public EditableLayout regPhoneLayout;

    /**
     * 开户银行
     */
    @Backup(group = 2)
    @FormField(index = 12, valueType = 2, viewType = 1, group = 2)
    @Validate(regex = { "(.|\\s)+", "(.|\\s){2,}" }, messages = { R.string.validate_enter_bank_name,
            R.string.validate_bank_name_at_least_2_words }, order = 4, type = 1, group = 2)
    public EditableLayout bankNameLayout;

    /**
     * 银行账户
     */
    @Backup(group = 2)
    @FormField(index = 13, valueType = 2, viewType = 1, group = 2)
    @Validate(regex = "(.|\\s)+", messages = R.string.validate_enter_bank_account, order = 5, type = 1, group = 2)
    public EditableLayout bankAccountLayout;

    /**
     * Read from the intent. When true, initViews applies the entry transition and finish calls the
     * matching exit hook.
     */
    private boolean animate;

    /** 抬头 **/
    @Backup(group = 1)
    @FormField(index = 1, valueType = 2, viewType = 1, group = 1)
    @Validate(regex = { "(.|\\s)+", "(.|\\s){2,}" }, messages = { R.string.validate_invoice_title_cannot_be_empty,
            R.string.validate_invoice_title_must_at_least_has_2_words }, order = 0, type = 1, group = 1)
    public EditableLayout invoiceTitleLayout;

    /** 区域的树 */
    private InvoiceRegionTree regionList;

    /** 选择地区的对话框 */
    private RegionPickerDialog regionDialog;

    /** 省级下标 */
    private Integer provinceIndex;
    /** 市级下标 */
    private Integer cityIndex;
    /** 区级下标 */
    private Integer districtIndex;

    /** 从上个页面传进来的发票类型 **/
    private int invoiceType;
    /** 普通发票的详细信息 **/
    private InvoiceDetail invoiceDetail;
    /** 增值发票的详细信息 **/
    private DomainInfo domainInfo;

    /**
     * Reads the launch extras. An invoice type of -1 means none was passed, and initInvoiceType
     * then picks from the value-added data. Passed InvoiceDetail or DomainInfo objects make the
     * load tasks skip the factory lookups.
     */
    @Override
    protected Intent parseIntent(Intent intent) {
        super.parseIntent(intent);
        invoiceType = intent.getIntExtra("extra_invoice_type", -1);
        invoiceDetail = intent.getParcelableExtra("extra_invoice_detail");
        domainInfo = intent.getParcelableExtra("extra_domain_info");
        animate = intent.getBooleanExtra("extra_animate", false);
        return intent;
    }

    /**
     * Returning true turns on the base class backup handling that the Backup annotations and the
     * backup calls in the apply methods feed.
     */
    @Override
    protected boolean needBackup() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.bill_setting);
    }

    /**
     * Maps the selector index to a type constant: index 0 gives INVOICE_NORMAL and any other index
     * gives INVOICE_ADDEDVALUE. It reads invoiceTypeLayout, so it can only be called after
     * findViews has assigned that field.
     */
    @Override
    protected int getActivityState() {
        return invoiceTypeLayout.getSelectedindex() == 0 ? INVOICE_NORMAL : INVOICE_ADDEDVALUE;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.activity_bill_setting;
    }

    @Override
    protected Object[] getTitleBarItems() {
        return new Object[] { TextView.class, R.string.title_cancel, TitleBarHelper.cancelButton, TextView.class, R.string.title_finish };
    }

    /**
     * Assigns the annotated public fields by view id. These must be set before initViews
     * configures them and before any form fill or validation touches them.
     */
    @Override
    protected void findViews() {
        super.findViews();
        invoiceTypeLayout = (SingleSelectLayout) findViewById(R.id.ssl_invoice_type);
        normalInvoiceLayout = (NormalInvoiceLayout) findViewById(R.id.il_normal);
        addedValueInvoiceLayout = (AddedValueInvoiceLayout) findViewById(R.id.il_added_value);

        // 普通发票的抬头
        invoiceTitleLayout = (EditableLayout) findViewById(R.id.el_invoice_title);
        // 收件人
        receiverLayout = (EditableLayout) findViewById(R.id.el_receiver);
        // 收件人手机号
        telephoneLayout = (EditableLayout) findViewById(R.id.el_telephone);
        // 地区
        districtLayout = (TextTouchableLayout) findViewById(R.id.ttl_which_district);
        // 详细地址
        addressDetailLayout = (EditableLayout) findViewById(R.id.el_addr_in_details);
        // 公司名称
        companyNameLayout = (EditableLayout) findViewById(R.id.el_company_name);
        // 纳税人识别号
        taxpayerIdLayout = (EditableLayout) findViewById(R.id.el_id_of_taxpayer);
        // 注册地址
        regAddressLayout = (EditableLayout) findViewById(R.id.el_addr_of_registration);
        // 注册电话
        regPhoneLayout = (EditableLayout) findViewById(R.id.el_phone_of_regestration);
        // 开户银行
        bankNameLayout = (EditableLayout) findViewById(R.id.el_bank_name);
        // 银行账号
        bankAccountLayout = (EditableLayout) findViewById(R.id.el_bank_account);
    }

    /**
     * Sets input limits and types on the fields, wires the region field's click handling, and
     * builds the two type options. The order of steps matters here: the options are added, then
     * initInvoiceType selects one.
     */
    @Override
    protected void initViews() {
        super.initViews();

        /** 初始化增值发票信息布局 */
        companyNameLayout.setMaxLength(100);
        // Multi-line fields let long names and addresses wrap. Length caps are set separately on
        // each field.
        companyNameLayout.setSingleLine(false);

        taxpayerIdLayout.setMaxLength(30);

        regAddressLayout.setMaxLength(200);
        regAddressLayout.setSingleLine(false);

        regPhoneLayout.setMaxLength(20);
        regPhoneLayout.setInputtype(InputType.TYPE_CLASS_PHONE);

        bankNameLayout.setMaxLength(100);
        bankNameLayout.setSingleLine(false);

        bankAccountLayout.setMaxLength(30);
        bankAccountLayout.setInputtype(InputType.TYPE_CLASS_NUMBER);

        /** 初始化普通发票信息布局 */
        telephoneLayout.setInputtype(InputType.TYPE_CLASS_NUMBER);
        // An 11-character cap matches the telephone validator, which accepts exactly 11 digits.
        telephoneLayout.setMaxLength(11);

        invoiceTitleLayout.setMaxLength(200);
        invoiceTitleLayout.setSingleLine(false);

        receiverLayout.setMaxLength(16);

        addressDetailLayout.setMaxLength(200);
        addressDetailLayout.setSingleLine(false);

        // Taps on the region field go to onClick, which opens the region picker.
        districtLayout.setOnClickListener(this);
        
        IconTextSelectView normalItem = new IconTextSelectView(this);
        normalItem.setText(R.string.normal_invoice);
        IconTextSelectView addedValueItem = new IconTextSelectView(this);
        addedValueItem.setText(R.string.added_value_invoice);

        // The listener is attached before the options are added and selected, so any change event
        // raised by the initial selection reaches onSingleSelectChanged and shows the matching
        // layout.
        invoiceTypeLayout.setOnSingleSelectChangeListener(this);
        // Insertion order fixes the indexes: the normal item is 0 and the value-added item is 1.
        // typeToIndex, getActivityState and onSingleSelectChanged all rely on this mapping.
        invoiceTypeLayout.addView(normalItem);
        invoiceTypeLayout.addView(addedValueItem);
        // Runs after both options exist, because selectIndex needs the target index to be present.
        initInvoiceType();

        if (animate) {
            ActivityStats.applyTransition(this);
        }
    }

    @Override
    public void finish() {
        // The exit hook runs after super.finish, and only when the screen was opened with the
        // animate flag.
        super.finish();
        if (animate) {
            ActivityStats.onActivityFinish(this);
        }
    }

    /** 根据传入的发票类型选中对应的选项，未传入时按增值发票信息是否可用来选择 */
    private void initInvoiceType() {
        if (invoiceType == -1) {
            if (domainInfo != null && domainInfo.isValid()) {
                invoiceTypeLayout.selectIndex(typeToIndex(INVOICE_ADDEDVALUE));
            } else {
                invoiceTypeLayout.selectIndex(typeToIndex(INVOICE_NORMAL));
            }
        } else {
            invoiceTypeLayout.selectIndex(typeToIndex(invoiceType));
        }
    }

    /** 发票类型转换为选项下标 */
    private int typeToIndex(int type) {
        int index = 0;
        switch (type) {
        case INVOICE_ADDEDVALUE:
            index = 1;
            break;
        default:
            break;
        }
        return index;
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The invoice detail tasks start before the region-list task.
        refreshPanels();

        // 加载地区列表
        loadInvoiceList();
    }

    /**
     * Starts both detail tasks in either case, with the currently selected type first. Because
     * both invoice types write the shared receiver fields and backups, the order controls which
     * data is applied first.
     */
    protected void refreshPanels() {
        int state = getActivityState();

        if (state == INVOICE_NORMAL) {
            startTask(MSG_GET_NORMAL, 0);
            startTask(MSG_GET_ADDEDVALUE, 0);
        } else if (state == INVOICE_ADDEDVALUE) {
            startTask(MSG_GET_ADDEDVALUE, 0);
            startTask(MSG_GET_NORMAL, 0);
        }
    }

    /**
     * Task codes used by doTaskInBackground and onTaskFinished; any other code goes to the base
     * class.
     */
    private static final int MSG_GET_NORMAL = 3;
    private static final int MSG_GET_ADDEDVALUE = 4;
    private static final int MSG_GET_INVOICE_LIST = 2;

    /** 普通发票 */
    private static final int INVOICE_NORMAL = 1;
    /** 增值发票 */
    private static final int INVOICE_ADDEDVALUE = 2;

    /**
     * The result goes to applyRegionList, which also asks the service for a newer tree.
     */
    private void loadInvoiceList() {
        startTask(MSG_GET_INVOICE_LIST, 0);
    }

    /**
     * Gets each task's data. A detail object passed in the intent is returned as is; otherwise the
     * default factory is asked for it. The region task always reads the factory's region tree.
     */
    @Override
    protected Object doTaskInBackground(int what, int arg1, Object... params) {

        Object result = null;
        switch (what) {
        // 获取地区列表
        case MSG_GET_INVOICE_LIST:
            result = DefaultInvoiceFactory.getRegionTree();
            break;
        case MSG_GET_NORMAL:
            if (invoiceDetail != null) {
                result = invoiceDetail;
            } else {
                result = DefaultInvoiceFactory.getInvoiceDetail();
            }

            break;
        case MSG_GET_ADDEDVALUE:
            if (domainInfo != null) {
                result = domainInfo;
            } else {
                result = DefaultInvoiceFactory.getDomainInfo();
            }

            break;
        default:
            result = super.doTaskInBackground(what, arg1, params);
            break;
        }
        return result;
    }

    /**
     * Casts each result to its expected type and applies it to the views. Null results are passed
     * on, and each apply method handles null.
     */
    @Override
    protected void onTaskFinished(int what, int arg, Object result) {
        switch (what) {
        case MSG_GET_INVOICE_LIST:
            applyRegionList((InvoiceRegionTree) result);
            break;
        case MSG_GET_NORMAL:
            applyInvoiceDetail((InvoiceDetail) result);
            break;
        case MSG_GET_ADDEDVALUE:
            applyDomainInfo((DomainInfo) result);
            break;
        default:
            super.onTaskFinished(what, arg, result);
            break;
        }
    }

    /** 在对应的发票布局中显示地址 */
    private void showAddress(String province, String city, String district, int invoiceLayoutType) {
        TextTouchableLayout tempView = getDistrictLayout(invoiceLayoutType);
        if (tempView != null) {
            tempView.setValue((province == null ? "" : province) + (city != null ? " " + city : "") + (district != null ? " " + district : ""));
        }
    }

    /**
     * 获取联系人信息，此处主要是当前用户的资料
     */
    protected InvoiceFormVo buildContactInfo() {
        Contact contactUser = AppContextHolder.getSelfContact();
        InvoiceFormVo vo = new InvoiceFormVo();
        vo.receiverName = contactUser.name;
        vo.receiverPhone = contactUser.jobNumber;
        return vo;
    }

    /** 将普通发票的信息设置到控件中 */
    private void applyInvoiceDetail(InvoiceDetail invoiceDetail) {
        if (invoiceDetail != null) {
            InvoiceFormVo vo = new InvoiceVos.InvoiceFormVo(invoiceDetail);
            // 已选过地区时，使用已选的地区
            if (province != null || city != null || district != null) {
                vo.province = province;
                vo.city = city;
                vo.district = district;
            }

            // 填充表单
            fillForm(vo, INVOICE_NORMAL);

            // 绑定所在地区
            showAddress(vo.province, vo.city, vo.district, INVOICE_NORMAL);
            updateSelection(INVOICE_NORMAL);
        }

        // This fill uses group 0, the shared receiver group, so it can overwrite receiver values
        // the other invoice type's data put there earlier.
        if (invoiceDetail == null || !invoiceDetail.hasReceiverInfo()) {
            fillForm(buildContactInfo(), 0);
        }
        backup(INVOICE_NORMAL);

    }

    /** 将增值发票的信息设置到控件中 */
    private void applyDomainInfo(DomainInfo domainInfo) {
        if (domainInfo != null) {
            InvoiceFormVo vo = new InvoiceVos.InvoiceFormVo(domainInfo);
            // 已选过地区时，使用已选的地区
            if (province != null || city != null || district != null) {
                vo.province = province;
                vo.city = city;
                vo.district = district;
            }
            // 填充表单
            fillForm(vo, INVOICE_ADDEDVALUE);

            // 绑定所在地区
            showAddress(vo.province, vo.city, vo.district, INVOICE_ADDEDVALUE);
            updateSelection(INVOICE_ADDEDVALUE);

        }

        if (domainInfo == null || !domainInfo.hasReceiverInfo()) {
            fillForm(buildContactInfo(), 0);
        }
        backup(INVOICE_ADDEDVALUE);
    }

    /** 通过获取所有的地区列表对所选的地区进行回显 */
    private void applyRegionList(InvoiceRegionTree regionList) {
        // 保存地区列表，并更新已选地区的下标
        this.regionList = regionList;

        // Both calls update the same index fields, since the layout type is not used to pick
        // storage.
        updateSelection(INVOICE_NORMAL);
        updateSelection(INVOICE_ADDEDVALUE);

        InvoiceService.loadRegionList((regionList != null ? regionList.version : 0), new InvoiceCallback<InvoiceRegionTree>() {

            @Override
            public void onSuccess(final InvoiceRegionTree region) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The callback can arrive after the screen is closed, so view updates are
                        // skipped once it is destroyed or finishing.
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        if (region != null) {
                            InvoiceSettingActivity.this.regionList = region;
                            // Dropping the picker makes showRegionDialog build a new one from the
                            // new tree on its next open.
                            regionDialog = null;
                        }
                        // 更新地址下拉列表
                        updateSelection(INVOICE_NORMAL);
                        updateSelection(INVOICE_ADDEDVALUE);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorString) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }

                        // The error text comes from ErrorHandler given the code and the server
                        // message.
                        showToast(new ErrorHandler().getErrorText(InvoiceSettingActivity.this, errorCode, errorString));
                    }
                });
            }
        });
    }

    /** 选择地区列表中的地区并显示 */
    private void updateSelection(int layoutType) {
        // 根据已选的省市区名称，在地区列表中查找对应的下标
        InvoiceProvince[] sps = null;
        InvoiceCity[] sci;
        InvoiceDistrict[] sdis;
        Integer sp = null, sc = null, sd = null;
        if (regionList != null && getProvinceAt(layoutType) != null && (sps = regionList.getProvinces()) != null && sps.length > 0) {
            for (int i = 0, size = sps.length; i < size; i++) {
                if (sps[i] != null && getProvinceAt(layoutType) != null && getProvinceAt(layoutType).equals(sps[i].name)) {
                    sp = i;
                    break;
                }
            }

            if (getCityAt(layoutType) != null && (sci = sps[sp != null ? sp.intValue() : 0].getCities()) != null && sci.length > 0) {
                for (int i = 0, size = sci.length; i < size; i++) {
                    if (sci[i] != null && getCityAt(layoutType) != null && getCityAt(layoutType).equals(sci[i].name)) {
                        sc = i;
                        break;
                    }
                }

                if (getDistrictAt(layoutType) != null
                        && (sdis = sci[sc != null ? sc.intValue() : 0].getDistricts()) != null && sdis.length > 0) {
                    for (int i = 0, size = sdis.length; i < size; i++) {
                        if (sdis[i] != null && getDistrictAt(layoutType) != null && getDistrictAt(layoutType).equals(sdis[i].name)) {
                            sd = i;
                            break;
                        }
                    }
                }
            }
        }

        // Indexes are written only when at least one name matched; otherwise the previous indexes
        // stay unchanged. Names that did not match are stored as null, and onShow later turns
        // those nulls into 0.
        if (sp != null || sc != null || sd != null) {
            setProvinceIndexAt(sp, layoutType);
            setCityIndexAt(sc, layoutType);
            setDistrictIndexAt(sd, layoutType);
        }
    }

    /**
     * 提交发票设置成功后,将发票信息设置到结果中并关闭页面
     */
    protected void finishWithResult(InvoiceDetailBase invoiceDetail) {
        onRefresh();

        Intent data = new Intent();
        data.putExtra("extra_invoice_detail", invoiceDetail);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Receives the validated form object from the base class and builds the entity for the
     * selected type. It then asks the user to confirm in a preview dialog, and only the confirm
     * button starts the save. A state other than the two types shows a toast and logs the value.
     */
    @Override
    protected void onSubmit(Object userObj) {
        int state = getActivityState();
        InvoiceVos.InvoiceFormVo vo = (InvoiceVos.InvoiceFormVo) userObj;
        if (state == INVOICE_NORMAL) {
            final InvoiceDetail invoiceDetail = new InvoiceDetail(vo);
            final InvoiceDetailDialog dialog = InvoiceDialogFactory.createInvoiceDetailDialog(this, invoiceDetail);

            dialog.setOnCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setOnConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the progress indicator appears.
                    dialog.dismiss();

                    // 确认后向服务器提交发票信息
                    showProgress(R.string.submitting);
                    // The save runs asynchronously, and its callbacks move back to the UI thread
                    // before touching views.
                    InvoiceService.saveInvoiceDetail(invoiceDetail, new InvoiceCallback<InvoiceDetail>() {

                        @Override
                        public void onSuccess(final InvoiceDetail t) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }

                                    // The entity the service returns is what goes back to the
                                    // caller, not the one built locally.
                                    finishWithResult(t);
                                }
                            });
                        }

                        @Override
                        public void onError(final int errorCode, final String errorString) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }

                                    // Runs before the error is shown, as it does before finishing
                                    // on success.
                                    onRefresh();

                                    // A non-empty server message is shown as is; otherwise a text
                                    // is looked up from the error code.
                                    if (!TextUtils.isEmpty(errorString)) {
                                        showToast(errorString);
                                    } else {
                                        new ErrorHandler().showError(InvoiceSettingActivity.this, errorCode);
                                    }

                                }
                            });
                        }
                    });
                }
            });

            dialog.show();
        } else if (state == INVOICE_ADDEDVALUE) {
            // Same confirm-then-save flow as the normal branch, using the value-added entity,
            // dialog and service call.
            final DomainInfo domainInfo = new DomainInfo(vo);
            final DomainInfoDialog dialog = InvoiceDialogFactory.createDomainInfoDialog(this, domainInfo);

            dialog.setOnCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setOnConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // 确认后向服务器提交发票信息
                    showProgress(R.string.submitting);
                    InvoiceService.saveDomainInfo(domainInfo, new InvoiceCallback<DomainInfo>() {

                        @Override
                        public void onSuccess(final DomainInfo t) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }

                                    finishWithResult(t);
                                }
                            });
                        }

                        @Override
                        public void onError(final int errorCode, final String errorString) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    }

                                    onRefresh();

                                    if (!TextUtils.isEmpty(errorString)) {
                                        showToast(errorString);
                                    } else {
                                        new ErrorHandler().showError(InvoiceSettingActivity.this, errorCode);
                                    }
                                }

                            });
                        }
                    });
                }
            });

            dialog.show();
        } else {
            showToastById(R.string.illegal_state_of_activity);
            AppLogger.info("InvoiceSettingActivity", "illegal activityState : " + state);
        }
    }

    /**
     * Asks before leaving. Only the confirm button finishes the screen, and cancelling leaves it
     * open.
     */
    @Override
    protected void confirmQuit() {
        new MoaAlertDialog.AlertBuilder(this).setContent(getString(R.string.sure_to_quit_setting)).setConfirmText(getString(R.string.yes)).setCancelText(getString(R.string.no))
                .setOnConfirmClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build().showDialog();
    }

    /**
     * Leaves without asking.
     */
    @Override
    protected void quit() {
        finish();
    }

    /**
     * Only the region field is handled here; every other view id goes to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ttl_which_district:
            showRegionDialog();
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    private void showRegionDialog() {
        // The picker is built with the region tree cached at that moment. When a newer tree is
        // received, the picker is built again on the next open.
        if (regionDialog == null) {
            regionDialog = new RegionPickerDialog(this, regionList);
            regionDialog.setCyclic(false);
            regionDialog.setOnConfirmListener(this);
            regionDialog.setOnShowListener(this);
        }
        regionDialog.show();
    }

    /**
     * Clears the three region names, then rebuilds them from the wheel indexes one level at a
     * time, stopping at the first level where the tree has no entry at that index. For example,
     * indexes [2, 5, 0] on a province whose city array has length 3 set only the province. The
     * call reads three indexes, so the picker must supply at least three. It dismisses the dialog
     * itself and returns false.
     */
    @Override
    public boolean onConfirm(Context context, WheelDialog dialog, int... indexs) {
        // 先清除原来的数据
        setProvince(null);
        setCity(null);
        setDistrict(null);

        if (regionList != null) {
            InvoiceProvince[] tmpSps = regionList.getProvinces();
            if (tmpSps != null && tmpSps.length > indexs[0]) {// 省
                setProvinceIndex(Integer.valueOf(indexs[0]));
                setProvince(tmpSps[indexs[0]].name);
                InvoiceCity[] tmpSci = tmpSps[indexs[0]].getCities();
                if (tmpSci != null && tmpSci.length > indexs[1]) {// 市
                    setCityIndex(Integer.valueOf(indexs[1]));
                    setCity(tmpSci[indexs[1]].name);
                    InvoiceDistrict[] tmpSdis = tmpSci[indexs[1]].getDistricts();
                    if (tmpSdis != null && tmpSdis.length > indexs[2]) {// 区
                        setDistrictIndex(Integer.valueOf(indexs[2]));
                        setDistrict(tmpSdis[indexs[2]].name);
                    }
                }
            }
        }

        // If no level was set, the names stay cleared while the region field keeps its previous
        // text.
        if (getProvince() != null || getCity() != null || getDistrict() != null) {
            showAddress(getProvince(), getCity(), getDistrict(), getActivityState());
        }

        dialog.dismiss();

        return false;
    }

    /**
     * Puts the picker on the stored indexes when it opens. Missing levels are set to 0 and saved
     * back to the fields, so indexes (3, null, null) become [3, 0, 0]. With all three null, the
     * picker keeps its own default position.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (getProvinceIndex() != null || getCityIndex() != null || getDistrictIndex() != null) {
            // 不为空，但是有可能是一个为空，一个不为空
            if (getProvinceIndex() == null) {
                setProvinceIndex(Integer.valueOf(0));
            }
            if (getCityIndex() == null) {
                setCityIndex(Integer.valueOf(0));
            }
            if (getDistrictIndex() == null) {
                setDistrictIndex(Integer.valueOf(0));
            }
            ((RegionPickerDialog) dialog).setSelection(new int[] { getProvinceIndex().intValue(), getCityIndex().intValue(), getDistrictIndex().intValue() });
        }
    }

    /** 当选择的发票类型发生改变的时候调用 */
    @Override
    public void onSingleSelectChanged(int index) {
        int switchTo = 0;
        switch (index) {
        case 0:
            /** 选择普通发票 **/
            switchTo = INVOICE_NORMAL;
            break;
        case 1:
            /** 选择增值发票 **/
            switchTo = INVOICE_ADDEDVALUE;
            break;
        default:
            return;
        }
        switchInvoiceLayout(switchTo);
    }

    /** 根据发票类型切换显示的布局 */
    private void switchInvoiceLayout(int invoiceType) {
        if (invoiceType == INVOICE_NORMAL) {
            // 将增值发票的布局设为隐藏，普通发票的布局设为显示
            addedValueInvoiceLayout.setVisibility(View.GONE);
            normalInvoiceLayout.setVisibility(View.VISIBLE);
            invoiceTitleLayout.resetState();

        } else if (invoiceType == INVOICE_ADDEDVALUE) {
            // 将普通发票的布局设为隐藏，增值发票的布局设为显示
            normalInvoiceLayout.setVisibility(View.GONE);
            addedValueInvoiceLayout.setVisibility(View.VISIBLE);
            companyNameLayout.resetState();
            taxpayerIdLayout.resetState();
            regAddressLayout.resetState();
            regPhoneLayout.resetState();
            bankNameLayout.resetState();
            bankAccountLayout.resetState();
        }
    }

    /**
     * Both invoice types use the single region field, and the argument is not read.
     */
    private TextTouchableLayout getDistrictLayout(int layoutType) {
        return districtLayout;
    }

    private String getProvince() {
        return getProvinceAt(getActivityState());
    }

    /**
     * This getter and the other ...At accessors below ignore layoutType, so every invoice type
     * reads and writes the same province, city, district and index fields. The variants without At
     * pass getActivityState, which still reaches the same fields.
     */
    private String getProvinceAt(int layoutType) {
        return province;
    }

    private void setProvince(String province) {
        setProvinceAt(province, getActivityState());
    }

    private void setProvinceAt(String province, int layoutType) {
        this.province = province;
    }

    private String getCity() {
        return getCityAt(getActivityState());
    }

    private String getCityAt(int layoutType) {
        return city;
    }

    private void setCity(String city) {
        setCityAt(city, getActivityState());
    }

    private void setCityAt(String city, int layoutType) {
        this.city = city;
    }

    private String getDistrict() {
        return getDistrictAt(getActivityState());
    }

    private String getDistrictAt(int layoutType) {
        return district;
    }

    private void setDistrict(String district) {
        setDistrictAt(district, getActivityState());
    }

    private void setDistrictAt(String district, int layoutType) {
        this.district = district;
    }

    private void setProvinceIndex(Integer sp) {
        setProvinceIndexAt(sp, getActivityState());
    }

    private void setProvinceIndexAt(Integer sp, int layoutType) {
        provinceIndex = sp;
    }

    private Integer getProvinceIndex() {
        return getProvinceIndexAt(getActivityState());
    }

    private Integer getProvinceIndexAt(int layoutType) {
        return provinceIndex;
    }

    private void setCityIndex(Integer sc) {
        setCityIndexAt(sc, getActivityState());
    }

    private void setCityIndexAt(Integer sc, int layoutType) {
        cityIndex = sc;
    }

    private Integer getCityIndex() {
        return getCityIndexAt(getActivityState());
    }

    private Integer getCityIndexAt(int layoutType) {
        return cityIndex;
    }

    private void setDistrictIndex(Integer sd) {
        setDistrictIndexAt(sd, getActivityState());
    }

    private void setDistrictIndexAt(Integer sd, int layoutType) {
        districtIndex = sd;
    }

    private Integer getDistrictIndex() {
        return getDistrictIndexAt(getActivityState());
    }

    private Integer getDistrictIndexAt(int layoutType) {
        return districtIndex;
    }

}
