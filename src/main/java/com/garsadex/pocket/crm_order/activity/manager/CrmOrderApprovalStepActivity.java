/*
 * Loads, edits and saves three approval step lists (order, bp and refund), held together in one
 * CrmOrderApprovalStepVo. Loading runs as a chain. refreshData dispatches LOAD_FLOW_DATA,
 * onTaskResult fills approvalStepVo and the three StepListAdapters, loadStepConfigs builds the
 * range parameters, and loadTopLevelSetting loads groups before the content is shown. Person and
 * range choosers are opened with startActivity; pendingChooseType and the orderIndex, bpIndex and
 * refundIndex fields record which list and row a pick targets, and handleChooseResult applies the
 * picks from shared MoaApplication state when onNewIntent fires. stepSettingType switches between
 * single-level submission (contact ids of each list's first step) and multi-level submission
 * (workflow lists with approvers and ranges per step), while a string snapshot plus the initial
 * flags let hasChanges decide whether to prompt on cancel and whether to call the server on
 * finish.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.crm_order.pojo.CrmOrderSingleWorkFlow;
import com.garsadex.pocket.crm_order.pojo.CrmOrderVerifyPerson;
import com.garsadex.pocket.crm_order.vo.CrmOrderApprovalStepVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderStepGroup;
import com.garsadex.pocket.crm_order.vo.VerifyPersonVo;
import com.garsadex.pocket.expenses.adapter.ContactGridAdapter;
import com.garsadex.pocket.expenses.wedgit.ApprovalStepView;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.select.model.RosterGroupSelect;
import com.garsadex.pocket.roster.activity.chooser.select.model.RosterGroupSelectGid;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.ListViewForScrollView;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售订单 审批流程 步骤设置
 */
public class CrmOrderApprovalStepActivity extends BaseScrollActivity implements CompoundButton.OnCheckedChangeListener {

    // 范围选择参数列表
    private List<RosterGroupSelect> chooserList;
    // 范围选择参数 订单
    private RosterGroupSelect orderRangeParam;
    // 范围选择参数 回款
    private RosterGroupSelect bpRangeParam;
    // 范围选择参数 退款
    private RosterGroupSelect refundRangeParam;
    // 退款是否沿用回款流程
    private boolean useAllRange;
    // 数据
    private CrmOrderApprovalStepVo approvalStepVo;
    // 原数据快照
    private String originalStepSnapshot;
    // 添加步骤按钮 订单
    private TextView addOrderStepView;
    // 添加步骤按钮 回款
    private TextView addBpStepView;
    // 添加步骤按钮 退款
    private TextView addRefundStepView;
    // 流程分组列表 订单
    private ListViewForScrollView orderStepListView;
    // 流程分组列表 回款
    private ListViewForScrollView bpStepListView;
    // 流程分组列表 退款
    private ListViewForScrollView refundStepListView;
    // 退款流程布局
    private LinearLayout refundLayout;
    // 退款沿用回款流程开关
    private CheckBox rangeSwitch;
    // 初始沿用状态
    private boolean initialUseAllRange;
    // 初始步骤类型
    private int initialStepSettingType = 0;
    // 选择动作类型
    private int pendingChooseType = 0;
    // 设置类型
    private int stepSettingType = 0;
    // 内容布局
    private LinearLayout contentLayout2;

    // 分组服务
    private GroupService groupService;

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public Object[] getTitleArgs() {
        // The array pairs a view class with a string resource, with TitleBar.LEFT_MARKER placed
        // between the cancel pair and the finish pair; the base class reads it and routes the two
        // clicks to onLeftButtonClick and onRightButtonClick.
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_order_approval_step);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crmorder_appoval_step2;
    }

    @Override
    protected void onLeftButtonClick() {
        // The cancel button and the system back key both go through confirmExit, so pending edits
        // raise the yes/no dialog instead of closing the screen at once.
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onRightButtonClick() {
        // The base handler runs first, then submitApproval validates the lists and either saves
        // through the server or just finishes when nothing changed.
        super.onRightButtonClick();
        submitApproval();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each add button opens the range chooser with a code that later selects the target list:
        // 1003 maps to orderSteps, 1004 to bpSteps and 1005 to refundSteps, both in
        // handleChooseResult and in collectGroupsByType.
        switch (v.getId()) {
            // 点击添加订单层级流程
            case R.id.tv_add_step_order:
                launchRangeChooser(1003);
                break;
            // 点击添加回款层级流程
            case R.id.tv_add_step_bp:
                launchRangeChooser(1004);
                break;
            // 点击添加退款层级流程
            case R.id.tv_add_step_refund:
                launchRangeChooser(1005);
                break;
            // 点击更多
            case R.id.tv_more_step:
                // isAlredySettingMore is true only in mode 1 when the order or bp list already
                // holds two or more steps; for example two order steps with stepSettingType 1 give
                // true, while the same list with stepSettingType 0 gives false. The refund list is
                // not checked.
                boolean isAlredySettingMore = approvalStepVo != null && ((hasMultipleSteps(approvalStepVo.orderSteps) || hasMultipleSteps(approvalStepVo.bpSteps)) && stepSettingType == 1);
                // Request code 10301 comes back through onActivityResult into
                // handleStepSettingResult, which reads the chosen type from the result intent.
                CrmOrderLauncher.startApprovalStepSettings(getActivityContext(), stepSettingType
                        , isAlredySettingMore, 10301);
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty lists give false, and a single step gives false, so only lists of two or more
     * steps count as multiple.
     */
    private boolean hasMultipleSteps(List<CrmOrderStepGroup> stepList) {
        //顺序审批
        return CollectionUtils.isNotEmpty(stepList) && stepList.size() > 1;
    }

    // 收到新的intent
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The range and person choosers are started with plain startActivity, so their picks are
        // applied here from the shared application state rather than in onActivityResult.
        handleChooseResult(intent);
    }

    // 收到Activity返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled step-settings screen leaves
        // stepSettingType and the lists as they were.
        if (resultCode == RESULT_OK) {
            handleStepSettingResult(requestCode, data);
        }
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Views are looked up again, and new StepListAdapter instances and a new GroupService are
        // created, each time onResume2 runs; the adapters are attached to the list views only
        // later, in onTaskResult.
        bindViews();
    }

    /**
     * Returns this activity so anonymous callbacks and the inner adapter, where this names another
     * object, can reach it.
     */
    public Activity getActivityContext() {
        return this;
    }

    // 绑定控件
    private void bindViews() {
        // 获取listview
        orderStepListView = (ListViewForScrollView) findViewById(R.id.list_view_order_step);
        bpStepListView = (ListViewForScrollView) findViewById(R.id.list_view_bp_step);
        refundStepListView = (ListViewForScrollView) findViewById(R.id.list_view_refund_step);
        // 获取添加按钮 订单 回款 退款
        addOrderStepView = (TextView) findViewById(R.id.tv_add_step_order);
        addBpStepView = (TextView) findViewById(R.id.tv_add_step_bp);
        addRefundStepView = (TextView) findViewById(R.id.tv_add_step_refund);
        // 退款沿用回款流程开关
        rangeSwitch = (CheckBox) findViewById(R.id.cb_switchfield);
        // 获取更多按钮
        TextView moreSettingView = (TextView) findViewById(R.id.tv_more_step);
        // 获取退款布局
        refundLayout = (LinearLayout) findViewById(R.id.ll_refund);
        // 内容布局
        contentLayout2 = (LinearLayout) getView2(R.id.rooView);
        // 设置监听
        addOrderStepView.setOnClickListener(this);
        // All four buttons route to this activity's onClick, and the reuse switch routes to
        // onCheckedChanged.
        addBpStepView.setOnClickListener(this);
        addRefundStepView.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        rangeSwitch.setOnCheckedChangeListener(this);
        // 初始化适配器
        orderStepAdapter = new StepListAdapter(1);
        bpStepAdapter = new StepListAdapter(2);
        refundStepAdapter = new StepListAdapter(3);
        // Used by loadTopLevelSetting and passed to RosterGroupSelect.createSelectList whenever a
        // range parameter is recomputed from the step groups.
        groupService = new GroupService();
    }

    /**
     * 根据是否多级审批状态控制添加步骤按钮显示
     *
     * @param multiStep 多级
     */
    private void updateAddButtons(boolean multiStep) {
        // Multi-level mode shows the order and bp add buttons and single-level mode hides them;
        // the refund add button is hidden in both modes.
        addBpStepView.setVisibility(multiStep ? View.VISIBLE : View.GONE);
        addOrderStepView.setVisibility(multiStep ? View.VISIBLE : View.GONE);
        addRefundStepView.setVisibility(View.GONE);
    }

    /**
     * 退款沿用回款流程开关改变回调
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked switch makes refunds reuse the bp flow and hides the refund section; an
        // unchecked switch shows the section again. setChecked in applyUseAllState also lands here
        // whenever it changes the state, which happens after approvalStepVo has been assigned.
        if (isChecked) {
            useAllRange = true;
            refundLayout.setVisibility(View.GONE);

        } else {
            useAllRange = false;
            refundLayout.setVisibility(View.VISIBLE);
            // When reuse is turned off in multi-level mode, a refund list of two or more steps is
            // reset to one new empty CrmOrderStepGroup; for example three refund steps become one
            // blank step. A one-step list is kept, and approvalStepVo must already be loaded for
            // this branch.
            if (stepSettingType == 1 && approvalStepVo.refundSteps.size() > 1) {
                approvalStepVo.refundSteps.clear();
                CrmOrderStepGroup newStep = new CrmOrderStepGroup();
                approvalStepVo.refundSteps.add(newStep);
                refundStepAdapter.setData(approvalStepVo.refundSteps, true);
            }
        }
    }

    /**
     * Action id for the background load; it is dispatched by refreshData and matched in getValue,
     * onTaskPreExecute and onTaskResult.
     */
    private static final int LOAD_FLOW_DATA = 302;

    @Override
    protected void refreshData() {
        // Runs the load through the base class task mechanism: getValue does the fetch and
        // onTaskResult applies its result.
        dispatchAction(LOAD_FLOW_DATA, 0, new Object[0]);
    }

    @Override
    public Object getValue(int action, int stat, Object... args) {
        // Any action other than LOAD_FLOW_DATA returns a plain new Object.
        Object data = new Object();
        if (LOAD_FLOW_DATA == action) {
            // Synchronous fetch of the verify-person settings; onTaskResult casts the returned
            // value to Callback.CallbackInfo<VerifyPersonVo>.
            data = CrmOrderConfigService.getVerifyPersonNet();
        }
        return data;
    }

    @Override
    public void onTaskPreExecute(int action, int stat) {
        if (LOAD_FLOW_DATA == action) {
            showLoadingView();
        }
    }

    @Override
    public void onTaskResult(int action, int stat, Object data) {
        // A result that arrives while the activity is finishing or destroyed is dropped, so no
        // views are touched.
        if (isActivityDestroyed() || isFinishing()) return;
        if (LOAD_FLOW_DATA == action) {

            Callback.CallbackInfo<VerifyPersonVo> cb = (Callback.CallbackInfo<VerifyPersonVo>) data;
            // On error the content is hidden with setLoadingState2(true), which also empties the
            // three adapters, and the error code is shown as a toast.
            if (cb.error) {
                showRefreshView();
                setLoadingState2(true);
                showCenterToast(resourceHelper.getErrorMessage(getActivityContext(), cb.errorCode));
            } else {
                setLoadingState2(false);
                VerifyPersonVo vo = cb.data;
                // With a null vo or verifyPerson, approvalStepVo keeps its previous value, yet the
                // adapters are still attached and loadStepConfigs still runs below.
                if (vo != null && vo.verifyPerson != null) {
                    CrmOrderVerifyPerson verifyPerson = vo.verifyPerson;
                    // The current and initial step types both come from multiType, so hasChanges
                    // sees no type change until the user picks another type in the settings
                    // screen.
                    initialStepSettingType = verifyPerson.multiType;
                    stepSettingType = verifyPerson.multiType;
                    // 如果初步步骤为多级，显示添加步骤按钮
                    updateAddButtons(stepSettingType != 0);
                    approvalStepVo = vo.stepVo;
                    // The snapshot is taken before refreshStepAdapters fills empty lists with
                    // defaults; hasChanges later compares approvalStepVo.toString() with this
                    // string.
                    this.originalStepSnapshot = approvalStepVo.toString();
                    refreshStepAdapters(false);
                    // This must follow the assignment of approvalStepVo, because setChecked can
                    // fire onCheckedChanged, which reads the refund list.
                    applyUseAllState(verifyPerson.useRp);
                }
            }
            // The adapters are attached whether the load succeeded or not, then loadStepConfigs
            // fetches the range parameters that the rows and range choosers use.
            orderStepListView.setAdapter(orderStepAdapter);
            refundStepListView.setAdapter(refundStepAdapter);
            bpStepListView.setAdapter(bpStepAdapter);
            loadStepConfigs();
        }
    }

    private void refreshStepAdapters(boolean anim) {
        // A missing or empty list is replaced with a one-step default whose single group has
        // serverId 1, so each of the three lists has at least one row and index 0 exists for
        // handleStepSettingResult and for submitApproval.
        if (!CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)) {
            approvalStepVo.orderSteps = createDefaultStepList();
        }
        if (!CollectionUtils.isNotEmpty(approvalStepVo.bpSteps)) {
            approvalStepVo.bpSteps = createDefaultStepList();
        }
        if (!CollectionUtils.isNotEmpty(approvalStepVo.refundSteps)) {
            // The refund default is built inline, and its result has the same shape as
            // createDefaultStepList.
            List<CrmOrderStepGroup> refundDef = new ArrayList<>();
            CrmOrderStepGroup stepGroup = new CrmOrderStepGroup();
            Group group = new Group();
            group.serverId = 1L;
            stepGroup.groups.add(group);
            refundDef.add(stepGroup);
            approvalStepVo.refundSteps = refundDef;
        }
        // The adapters receive per-step copies of the contacts and groups lists (see appendItems),
        // so every edit is made in approvalStepVo and then pushed again through setData.
        orderStepAdapter.setData(approvalStepVo.orderSteps, anim);
        bpStepAdapter.setData(approvalStepVo.bpSteps, anim);
        refundStepAdapter.setData(approvalStepVo.refundSteps, anim);
    }

    @NonNull
    private List<CrmOrderStepGroup> createDefaultStepList() {
        // Builds a new list holding one CrmOrderStepGroup with one Group of serverId 1, returned
        // fresh on each call so callers can modify it.
        List<CrmOrderStepGroup> stepList = new ArrayList<>();
        CrmOrderStepGroup stepGroup = new CrmOrderStepGroup();
        Group group = new Group();
        group.serverId = 1L;
        stepGroup.groups.add(group);
        stepList.add(stepGroup);
        return stepList;
    }

    @NonNull
    private List<Group> createDefaultGroupList() {
        // A new one-element group list with serverId 1, used to reset the first step's range when
        // switching to multi-level mode.
        List<Group> groups = new ArrayList<>();

        Group group = new Group();
        group.serverId = 1L;
        groups.add(group);

        return groups;
    }

    private void applyUseAllState(boolean useAll) {
        // initialUseAllRange records the loaded value for hasChanges. The section visibility is
        // also set here, because setChecked fires the listener only when the checked state
        // actually changes.
        rangeSwitch.setChecked(useAll);
        initialUseAllRange = useAll;
        this.useAllRange = useAll;
        if (useAll) {
            refundLayout.setVisibility(View.GONE);
        } else {
            refundLayout.setVisibility(View.VISIBLE);
        }
    }

    private void submitApproval() {
        // Builds a new CrmOrderVerifyPerson from the edited lists, validates it, and stops at the
        // first failing check with a toast, leaving the screen open.
        CrmOrderVerifyPerson verifyPerson = new CrmOrderVerifyPerson();
        // Any non-zero stepSettingType is sent as multiType 1, with workflow lists built by
        // CrmOrderStepGroup.toWorkFlows from the step groups.
        if (stepSettingType != 0) {
            verifyPerson.multiType = 1;
            verifyPerson.orderList = CrmOrderStepGroup.toWorkFlows(approvalStepVo.orderSteps);
            verifyPerson.bpList = CrmOrderStepGroup.toWorkFlows(approvalStepVo.bpSteps);

            // With reuse on, refundList is the very same list object as bpList, and the refund
            // checks further down are skipped.
            if (rangeSwitch.isChecked()) {
                verifyPerson.useRp = true;
                verifyPerson.refundList = verifyPerson.bpList;
            } else {
                verifyPerson.useRp = false;
                verifyPerson.refundList = CrmOrderStepGroup.toWorkFlows(approvalStepVo.refundSteps);
            }
            // Order checks run before bp checks, so when both parts are incomplete only the order
            // hint appears.
            if(verifyPerson.orderList.size() == 0){
                showCenterToastById(R.string.crm_order_setting_hint);
                return;
            }
            // Each order flow needs at least one approver id in vpids and at least one range id in
            // gids; for example, with two flows where only the second lacks gids, the loop passes
            // the first and stops on the second with the range hint.
            for (CrmOrderSingleWorkFlow flow : verifyPerson.orderList) {
                // 订单部分必须设置每个步骤下的审批人
                if(!CollectionUtils.isNotEmpty(flow.vpids)){
                    showCenterToastById(R.string.crm_order_setting_hint);
                    return;
                }
                // 订单部分必须设置每个步骤的生效范围
                if(!CollectionUtils.isNotEmpty(flow.gids)){
                    showCenterToastById(R.string.appoval_please_order_select_range_of_use);
                    return;
                }
            }
            if(!CollectionUtils.isNotEmpty(verifyPerson.bpList)){
                showCenterToastById(R.string.crm_order_setting_hint);
                return;
            }
            // The same two per-flow checks apply to bp, each with its own bp hint string.
            for (CrmOrderSingleWorkFlow flow : verifyPerson.bpList) {
                // 回款部分必须设置每个步骤下的审批人
                if(!CollectionUtils.isNotEmpty(flow.vpids)){
                    showCenterToastById(R.string.crm_backpay_setting_hint);
                    return;
                }
                // 回款部分必须设置每个步骤的生效范围
                if(!CollectionUtils.isNotEmpty(flow.gids)){
                    showCenterToastById(R.string.appoval_please_bp_select_range_of_use);
                    return;
                }
            }
            // With reuse off the refund list must be non-empty and each flow needs approvers, but
            // refund ranges (gids) are not checked.
            if(!rangeSwitch.isChecked()){
                if(!CollectionUtils.isNotEmpty(verifyPerson.refundList)){
                    showCenterToastById(R.string.crm_refund_setting_hint);
                    return;
                }
                for (CrmOrderSingleWorkFlow flow : verifyPerson.refundList) {
                    // 退款部分必须设置审批人
                    if(!CollectionUtils.isNotEmpty(flow.vpids)){
                        showCenterToastById(R.string.crm_refund_setting_hint);
                        return;
                    }
                }
            }
        } else {
            // Single-level mode sends plain contact id lists, read only from the first step of
            // each list; any further steps are left out of the request.
            List<Long> orderIds = new ArrayList<>();
            List<Long> bpIds = new ArrayList<>();
            List<Long> refundIds = new ArrayList<>();
            verifyPerson.multiType = 0;
            // With approvalStepVo null all three id lists stay empty, so the order check below
            // stops the submit.
            if (approvalStepVo != null) {
                if (CollectionUtils.isNotEmpty(approvalStepVo.orderSteps) && CollectionUtils.isNotEmpty(approvalStepVo.orderSteps.get(0).contacts)) {
                    orderIds = extractContactIds(approvalStepVo.orderSteps.get(0).contacts);
                }
                if (CollectionUtils.isNotEmpty(approvalStepVo.bpSteps) && CollectionUtils.isNotEmpty(approvalStepVo.bpSteps.get(0).contacts)) {
                    bpIds = extractContactIds(approvalStepVo.bpSteps.get(0).contacts);
                }
                // With reuse on, refundIds becomes the bp id list object itself, and the refund
                // check below is skipped.
                if (rangeSwitch.isChecked()) {
                    verifyPerson.useRp = true;
                    refundIds = bpIds;
                } else {
                    verifyPerson.useRp = false;
                    if (CollectionUtils.isNotEmpty(approvalStepVo.refundSteps) && CollectionUtils.isNotEmpty(approvalStepVo.refundSteps.get(0).contacts)) {
                        refundIds = extractContactIds(approvalStepVo.refundSteps.get(0).contacts);
                    }
                }
            }
            // An empty order list or an empty bp list stops the submit; an empty refund list stops
            // it only when reuse is off.
            if(orderIds.size() == 0){
                showCenterToastById(R.string.crm_order_setting_hint);
                return;
            }
            if(bpIds.size() == 0){
                showCenterToastById(R.string.crm_backpay_setting_hint);
                return;
            }
            if(!rangeSwitch.isChecked()){
                if(refundIds.size() == 0){
                    showCenterToastById(R.string.crm_refund_setting_hint);
                    return;
                }
            }
            // The bp ids are stored in productVerifyPids.
            verifyPerson.orderVerifyPids = orderIds;
            verifyPerson.productVerifyPids = bpIds;
            verifyPerson.refundPids = refundIds;
        }
        // When nothing differs from the loaded state the screen closes without any network call.
        if (hasChanges()) {
            showProgress(R.string.workflow_submiting_msg);
            CrmOrderConfigService.setVerifyPersonNet(verifyPerson, new Callback() {

                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    // A finishing or destroyed activity ignores the result; otherwise the UI work
                    // is posted with runOnUiThread.
                    if (isFinishing() || isActivityDestroyed()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onRefresh runs in both outcomes; success closes the screen, while
                            // failure turns the error code into a toast through ErrorMessages and
                            // keeps the user here.
                            onRefresh();
                            if (!info.error) {
                                finish();
                            } else {
                                ErrorMessages errorMsgs = new ErrorMessages();
                                String msg = errorMsgs.resolveErrorString(getActivityContext(), info.errorCode);
                                showCenterToast(msg);
                            }
                        }
                    });
                }
            });
        } else {
            finish();
        }
    }

    private boolean hasChanges() {
        // True when the reuse flag, the step type, or the data's string form differs from the
        // values captured at load; for example, toggling the switch off and on again restores
        // useAllRange and counts as no change. The data comparison is skipped while approvalStepVo
        // is null.
        return this.useAllRange != this.initialUseAllRange
                || this.stepSettingType != this.initialStepSettingType
                || approvalStepVo != null && !approvalStepVo.toString().equals(originalStepSnapshot);
    }

    private void confirmExit() {
        // With pending changes a yes/no dialog asks before leaving; without them the activity
        // finishes at once.
        if (hasChanges()) {
            showCancelDialog(getString(R.string.cancel_new2));
        } else {
            finish();
        }
    }

    public void showCancelDialog(String msg) {
        // No only dismisses the dialog; yes dismisses it and finishes the activity, discarding the
        // edits.
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(msg);
        dialog.setTitle("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivityContext().finish();
            }
        });
        dialog.show();
    }

    private List<Long> extractContactIds(List<Contact> contacts) {
        // Collects the serverId of each non-null contact in list order, keeping duplicates; a null
        // or empty input gives an empty list.
        List<Long> ids = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact contact : contacts) {
                if (contact == null) continue;
                ids.add(contact.serverId);
            }
        }
        return ids;
    }

    // 当前编辑的订单步骤位置
    private int orderIndex;
    // 当前编辑的回款步骤位置
    private int bpIndex;
    // 当前编辑的退款步骤位置
    private int refundIndex;
    // 适配器 订单
    private StepListAdapter orderStepAdapter;
    // 适配器 回款
    private StepListAdapter bpStepAdapter;
    // 适配器 退款
    private StepListAdapter refundStepAdapter ;

    /**
     * Returns the contacts list object of the step chosen by the index that setChooseIndex last
     * stored, so the person chooser can show it as preselected; an unknown type gives a new empty
     * list.
     */
    public List<Contact> getStepContacts(int type) {
        if (type == 1) {
            if (CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)) {
                return approvalStepVo.orderSteps.get(orderIndex).contacts;
            }
        } else if (type == 2) {
            if (CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)) {
                return approvalStepVo.bpSteps.get(bpIndex).contacts;
            }
        } else if (type == 3) {
            if (CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)) {
                return approvalStepVo.refundSteps.get(refundIndex).contacts;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Replaces one step's contacts in approvalStepVo with the given contacts, copying them into
     * the existing list, and pushes the whole list to the matching adapter again. Called from a
     * row's contact-delete listener with the grid's remaining contacts.
     */
    public void setStepContacts(int type, List<Contact> contacts, int position) {
        if (type == 1) {
            approvalStepVo.orderSteps.get(position).contacts.clear();
            approvalStepVo.orderSteps.get(position).contacts.addAll(contacts);
            orderStepAdapter.setData(approvalStepVo.orderSteps, true);
        } else if (type == 2) {
            approvalStepVo.bpSteps.get(position).contacts.clear();
            approvalStepVo.bpSteps.get(position).contacts.addAll(contacts);
            bpStepAdapter.setData(approvalStepVo.bpSteps, true);
        } else if (type == 3) {
            approvalStepVo.refundSteps.get(position).contacts.clear();
            approvalStepVo.refundSteps.get(position).contacts.addAll(contacts);
            refundStepAdapter.setData(approvalStepVo.refundSteps, true);
        }
    }

    // 处理选择结果
    private void handleChooseResult(Intent intent){
        // Picks are applied only when the extra has_choose_type equals 1; any other value,
        // including a missing extra (read as 0), goes straight to the cleanup below.
        int hasChoosed = intent.getIntExtra("has_choose_type", 0);
        if(hasChoosed == 1){
            // Codes 1, 2 and 3 come from a row's person or range chooser and change the step at
            // orderIndex, bpIndex or refundIndex; codes 1003 to 1005 come from the add buttons and
            // append a new step.
            switch (pendingChooseType) {
                case 1:
                    // 订单
                    addContactsToOrder();
                    replaceOrderGroups();
                    break;
                case 2:
                    // 回款
                    addContactsToBp();
                    replaceBpGroups();
                    break;

                case 3:
                    // 退款
                    addContactsToRefund();
                    replaceRefundGroups();
                    break;

                case 1003:
                    // 订单
                    addGroupsToOrderStep();
                    break;
                case 1004:
                    // 回款
                    addGroupsToBpStep();
                    break;

                case 1005:
                    // 退款
                    addGroupsToRefundStep();
                    break;

                default:
                    break;
            }
        }
        // 重置选人结果
        MoaApplication.getInstance2().getRosterChooser().clear();
        // 重置预选的group
        MoaApplication.getInstance2().getPendingGroups().clear();
        MoaApplication.getInstance2().setUserInfo(null);
    }

    /**
     * Appends a new refund step whose range is the picked groups, then rebuilds refundRangeParam's
     * selected ids from the groups of all refund steps; an empty result from createSelectList
     * keeps the previous ids.
     */
    private void addGroupsToRefundStep() {
        List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
        if (CollectionUtils.isNotEmpty(pendingGroups) && approvalStepVo != null && CollectionUtils.isNotEmpty(approvalStepVo.refundSteps)) {
            CrmOrderStepGroup refundStepGroup = new CrmOrderStepGroup();
            refundStepGroup.groups.addAll(pendingGroups);
            approvalStepVo.refundSteps.add(refundStepGroup);
            refundStepAdapter.setData(approvalStepVo.refundSteps, true);
            List<Group> selectedGroup = collectGroupsByType(1005);
            // Requires refundRangeParam, which loadStepConfigs assigns after a successful
            // group-status load.
            List<RosterGroupSelectGid> newGids = RosterGroupSelect.createSelectList(refundRangeParam.getSelectedGids(), selectedGroup, groupService);
            if(CollectionUtils.isNotEmpty(newGids)){
                refundRangeParam.setSelectedGids(newGids);
            }
        }
    }

    /**
     * Same flow for bp: append a step with the picked groups, then recompute bpRangeParam from
     * every bp step. Here an empty but non-null bpSteps list is accepted.
     */
    private void addGroupsToBpStep() {
        List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
        if (CollectionUtils.isNotEmpty(pendingGroups) && approvalStepVo != null && approvalStepVo.bpSteps != null) {
            CrmOrderStepGroup bpStepGroup = new CrmOrderStepGroup();
            bpStepGroup.groups.addAll(pendingGroups);
            approvalStepVo.bpSteps.add(bpStepGroup);
            bpStepAdapter.setData(approvalStepVo.bpSteps, true);
            List<Group> selectedGroup = collectGroupsByType(1004);
            List<RosterGroupSelectGid> newGids = RosterGroupSelect.createSelectList(bpRangeParam.getSelectedGids(), selectedGroup, groupService);
            if(CollectionUtils.isNotEmpty(newGids)){
                bpRangeParam.setSelectedGids(newGids);
            }
        }
    }

    /**
     * Same flow for order, using orderRangeParam and the groups of every order step, collected
     * with code 1003.
     */
    private void addGroupsToOrderStep() {
        List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
        if (CollectionUtils.isNotEmpty(pendingGroups) && approvalStepVo != null && approvalStepVo.orderSteps != null) {
            CrmOrderStepGroup orderStepGroup = new CrmOrderStepGroup();
            orderStepGroup.groups.addAll(pendingGroups);
            approvalStepVo.orderSteps.add(orderStepGroup);
            orderStepAdapter.setData(approvalStepVo.orderSteps, true);
            List<Group> selectedGroup = collectGroupsByType(1003);
            List<RosterGroupSelectGid> newGids = RosterGroupSelect.createSelectList(orderRangeParam.getSelectedGids(), selectedGroup, groupService);
            if(CollectionUtils.isNotEmpty(newGids)){
                orderRangeParam.setSelectedGids(newGids);
            }
        }
    }

    /**
     * Overwrites the range of the refund step at refundIndex with the picked groups, then
     * recomputes refundRangeParam from the groups of all refund steps.
     */
    private void replaceRefundGroups() {
        List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
        if (CollectionUtils.isNotEmpty(pendingGroups) && approvalStepVo != null && approvalStepVo.refundSteps != null) {
            approvalStepVo.refundSteps.get(refundIndex).groups.clear();
            approvalStepVo.refundSteps.get(refundIndex).groups.addAll(pendingGroups);
            refundStepAdapter.setData(approvalStepVo.refundSteps, true);
            List<Group> selectedGroup = collectGroupsByType(1005);
            // A null refundRangeParam is read as an empty current selection.
            List<RosterGroupSelectGid> currentGroups = refundRangeParam == null ? new ArrayList<RosterGroupSelectGid>() : refundRangeParam.getSelectedGids();
            List<RosterGroupSelectGid> newGids = RosterGroupSelect.createSelectList(currentGroups, selectedGroup, groupService);
            if(CollectionUtils.isNotEmpty(newGids)){
                refundRangeParam.setSelectedGids(newGids);
            }
        }
    }

    /**
     * Appends the picked contacts to the refund step at refundIndex (the old ones are kept) and
     * pushes the list to the adapter again.
     */
    private void addContactsToRefund() {
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contacts) && approvalStepVo != null && CollectionUtils.isNotEmpty(approvalStepVo.refundSteps)) {
            approvalStepVo.refundSteps.get(refundIndex).contacts.addAll(contacts);
            refundStepAdapter.setData(approvalStepVo.refundSteps, true);
        }
    }

    /**
     * Overwrites the range of the bp step at bpIndex and recomputes bpRangeParam from all bp
     * steps; nothing happens without picked groups or bp steps.
     */
    private void replaceBpGroups() {
        List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
        if (CollectionUtils.isNotEmpty(pendingGroups) && approvalStepVo != null && CollectionUtils.isNotEmpty(approvalStepVo.bpSteps)) {
            approvalStepVo.bpSteps.get(bpIndex).groups.clear();
            approvalStepVo.bpSteps.get(bpIndex).groups.addAll(pendingGroups);
            bpStepAdapter.setData(approvalStepVo.bpSteps, true);
            List<Group> selectedGroup = collectGroupsByType(1004);
            List<RosterGroupSelectGid> currentGroups = bpRangeParam == null ? new ArrayList<RosterGroupSelectGid>() : bpRangeParam.getSelectedGids();
            List<RosterGroupSelectGid> newGids = RosterGroupSelect.createSelectList(currentGroups, selectedGroup, groupService);
            if(CollectionUtils.isNotEmpty(newGids)){
                bpRangeParam.setSelectedGids(newGids);
            }
        }
    }

    /**
     * Appends the picked contacts to the bp step at bpIndex and refreshes the bp adapter.
     */
    private void addContactsToBp() {
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contacts) && approvalStepVo != null && CollectionUtils.isNotEmpty(approvalStepVo.bpSteps)) {
            approvalStepVo.bpSteps.get(bpIndex).contacts.addAll(contacts);
            bpStepAdapter.setData(approvalStepVo.bpSteps, true);
        }
    }

    /**
     * Overwrites the range of the order step at orderIndex and recomputes orderRangeParam from the
     * groups of every order step.
     */
    private void replaceOrderGroups() {
        List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
        if (CollectionUtils.isNotEmpty(pendingGroups) && approvalStepVo != null && CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)) {
            approvalStepVo.orderSteps.get(orderIndex).groups.clear();
            approvalStepVo.orderSteps.get(orderIndex).groups.addAll(pendingGroups);
            orderStepAdapter.setData(approvalStepVo.orderSteps, true);
            List<Group> selectedGroup = collectGroupsByType(1003);
            List<RosterGroupSelectGid> currentGroups = orderRangeParam == null ? new ArrayList<RosterGroupSelectGid>() : orderRangeParam.getSelectedGids();
            List<RosterGroupSelectGid> newGids = RosterGroupSelect.createSelectList(currentGroups, selectedGroup, groupService);
            if(CollectionUtils.isNotEmpty(newGids)){
                orderRangeParam.setSelectedGids(newGids);
            }
        }
    }

    /**
     * Appends the picked contacts to the order step at orderIndex and refreshes the order adapter.
     */
    private void addContactsToOrder() {
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contacts) && approvalStepVo != null && CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)) {
            approvalStepVo.orderSteps.get(orderIndex).contacts.addAll(contacts);
            orderStepAdapter.setData(approvalStepVo.orderSteps, true);
        }
    }

    // 处理步骤设置结果
    private void handleStepSettingResult(int requestCode, Intent data) {
        // Only request 10301 is handled here; the returned type is read as 0 when the extra is
        // missing.
        if(requestCode == 10301){
            stepSettingType = data.getIntExtra("type_approval_step_setting", 0);
            if(approvalStepVo != null){
                // Switching to mode 1 resets the first step of all three lists to the serverId 1
                // default group while keeping their contacts; index 0 exists because
                // refreshStepAdapters filled any empty list at load.
                if(stepSettingType == 1){
                    approvalStepVo.orderSteps.get(0).groups.clear();
                    approvalStepVo.orderSteps.get(0).groups.addAll(createDefaultGroupList());
                    approvalStepVo.bpSteps.get(0).groups.clear();
                    approvalStepVo.bpSteps.get(0).groups.addAll(createDefaultGroupList());
                    approvalStepVo.refundSteps.get(0).groups.clear();
                    approvalStepVo.refundSteps.get(0).groups.addAll(createDefaultGroupList());
                    orderStepAdapter.setData(approvalStepVo.orderSteps, true);
                    bpStepAdapter.setData(approvalStepVo.bpSteps, true);
                    refundStepAdapter.setData(approvalStepVo.refundSteps, true);
                } else {
                    // Any other type empties a list of two or more steps, and refreshStepAdapters
                    // then refills it with one default step; for example three order steps become
                    // one step with only the serverId 1 group and no contacts, while a one-step
                    // list keeps its contacts and groups.
                    if(approvalStepVo.orderSteps.size() > 1){
                        approvalStepVo.orderSteps.clear();
                    }
                    if(approvalStepVo.bpSteps.size() > 1){
                        approvalStepVo.bpSteps.clear();
                    }
                    refreshStepAdapters(true);
                }
                // Each range parameter that has a selection is reset to the single default item;
                // null or empty ones are left as they are.
                if(orderRangeParam != null && CollectionUtils.isNotEmpty(orderRangeParam.getSelectedGids())){
                    orderRangeParam.getSelectedGids().clear();
                    orderRangeParam.setSelectedGids(createDefaultChooseItems());
                }
                if(bpRangeParam != null && CollectionUtils.isNotEmpty(bpRangeParam.getSelectedGids())){
                    bpRangeParam.getSelectedGids().clear();
                    bpRangeParam.setSelectedGids(createDefaultChooseItems());
                }
                if(refundRangeParam != null && CollectionUtils.isNotEmpty(refundRangeParam.getSelectedGids())){
                    refundRangeParam.getSelectedGids().clear();
                    refundRangeParam.setSelectedGids(createDefaultChooseItems());
                }
                // The add buttons follow the new mode; with no data loaded the content stays
                // hidden through setLoadingState2(true).
                updateAddButtons(stepSettingType == 1);
                setLoadingState2(false);
            } else {
                setLoadingState2(true);
            }
        }
    }

    /**
     * Records which row the next chooser result applies to; types other than 1, 2 and 3 are
     * ignored and no index changes.
     */
    private void setChooseIndex(int type, int index) {
        if(type == 1){
            orderIndex = index;
        } else if(type == 2){
            bpIndex = index;
        } else if(type == 3){
            refundIndex = index;
        }
    }

    /**
     * Requests group-status records for types 1, 2 and 3, turns them into the three range
     * parameters, and on success continues with loadTopLevelSetting.
     */
    private void loadStepConfigs() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(1);
        typeList.add(2);
        typeList.add(3);
        CrmOrderConfigService.getGroupStatus(typeList, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh view is shown first in both outcomes; an error hides the
                        // content, empties the adapters and shows a toast.
                        showRefreshView();
                        if (info.error) {
                            setLoadingState2(true);
                            showCenterToast(resourceHelper.getErrorMessage(getActivityContext(), info.errorCode));
                        } else {
                            // dataList is cast unchecked to List<RosterGroupSelect>. A null or
                            // empty result is replaced by three new params, for types 1, 2 and 3,
                            // each preselected with the default item.
                            chooserList = (List<RosterGroupSelect>) info.dataList;
                            if(!CollectionUtils.isNotEmpty(chooserList)){
                                chooserList = new ArrayList<>();
                                RosterGroupSelect orderParam = createChooserParam(1);
                                RosterGroupSelect bpParam = createChooserParam(2);
                                RosterGroupSelect reaturnParam = createChooserParam(3);
                                chooserList.add(orderParam);
                                chooserList.add(bpParam);
                                chooserList.add(reaturnParam);
                            }
                            // Each param is looked up by groupType, and a type missing from a
                            // non-empty server list gets a new default, so all three fields are
                            // non-null after this block.
                            orderRangeParam = findChooserByType(1);
                            if(orderRangeParam == null){
                                orderRangeParam = createChooserParam(1);
                            }
                            bpRangeParam = findChooserByType(2);
                            if(bpRangeParam == null){
                                bpRangeParam = createChooserParam(2);
                            }
                            refundRangeParam = findChooserByType(3);
                            if(refundRangeParam == null){
                                refundRangeParam = createChooserParam(3);
                            }
                            loadTopLevelSetting();
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * A new RosterGroupSelect for the given groupType, preselected with createDefaultChooseItems.
     */
    private RosterGroupSelect createChooserParam(int groupType) {
        RosterGroupSelect bpParam = new RosterGroupSelect();
        bpParam.setSelectedGids(createDefaultChooseItems());
        bpParam.setGroupType(groupType);
        return bpParam;
    }

    /**
     * One RosterGroupSelectGid with gidType 2 and gid 1 in a new list on each call, so callers may
     * clear or replace it without affecting other params.
     */
    private List<RosterGroupSelectGid> createDefaultChooseItems(){
        List<RosterGroupSelectGid> items = new ArrayList<>();
        RosterGroupSelectGid item = new RosterGroupSelectGid();
        item.setGidType(2);
        item.setGid(1L);
        items.add(item);
        return items;
    }

    /**
     * Loads all groups through groupService and uses only the outcome: success shows the content
     * and the finish button, error keeps them hidden and empties the adapters.
     */
    private void loadTopLevelSetting() {
        groupService.loadAllGroups(new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.error) {
                            setLoadingState2(true);
                            return;
                        }
                        setLoadingState2(false);
                    }
                });
            }
        });
    }

    /**
     * Opens CommonChooseActivity in work-attendance mode to pick the range of a new step; type is
     * 1003, 1004 or 1005 and selects the range parameter and the add handler.
     */
    private void launchRangeChooser(final int type){
        GroupAttendanceModel userInfo = new GroupAttendanceModel();
        // The chooser pulls its initial state through this callback: the matching range
        // parameter's selected ids, or an empty list when they or the parameter are null, become
        // the status list. null is passed where the row variant passes the row's own group ids.
        userInfo.setCallback(new GroupAttendanceModel.GroupCallback() {
            @Override
            public void onResult(Callback cb) {
                List<WorkAttendanceGroupStatueResponse> selectList = null;
                if(type == 1003){
                    if (orderRangeParam != null) {
                        List<RosterGroupSelectGid> currentGroups = orderRangeParam.getSelectedGids() == null ? new ArrayList<RosterGroupSelectGid>() : orderRangeParam.getSelectedGids();
                        selectList = RosterGroupSelect.buildStatueList(currentGroups, null);
                    } else {
                        selectList = RosterGroupSelect.buildStatueList(new ArrayList<RosterGroupSelectGid>(), null);
                    }
                } else if(type == 1004){
                    if (bpRangeParam != null) {
                        List<RosterGroupSelectGid> currentGroups = bpRangeParam.getSelectedGids() == null ? new ArrayList<RosterGroupSelectGid>() : bpRangeParam.getSelectedGids();
                        selectList = RosterGroupSelect.buildStatueList(currentGroups, null);
                    } else {
                        selectList = RosterGroupSelect.buildStatueList(new ArrayList<RosterGroupSelectGid>(), null);
                    }
                } else if(type == 1005){
                    if (refundRangeParam != null) {
                        List<RosterGroupSelectGid> currentGroups = refundRangeParam.getSelectedGids() == null ? new ArrayList<RosterGroupSelectGid>() : refundRangeParam.getSelectedGids();
                        selectList = RosterGroupSelect.buildStatueList(currentGroups, null);
                    } else {
                        selectList = RosterGroupSelect.buildStatueList(new ArrayList<RosterGroupSelectGid>(), null);
                    }
                }
                Callback.CallbackInfo cb2 = new Callback.CallbackInfo();
                cb2.dataList = selectList;
                cb.deliver(cb2);
            }
        });
        // Codes 1003 to 1005 each give their own hint string, which is passed as the chooser's
        // extra data.
        String initTitle = getRangeHint(type);
        // Set before the chooser starts so that onNewIntent routes the result to the matching
        // add-step handler.
        pendingChooseType = type;
        //选择范围的参数
        ChooserParamHolder.resetAll();
        ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
        // An add-step range starts with the all-members flag off, while the row variant sets it
        // from the row's own groups.
        MoaApplication.getInstance2().setAllMembersChosen(false);
        builder.setSingleChoice(false)
                .setTitle(getString(R.string.appoval_select_range_of_use))
                .setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE)
                .setActivity(this)
                .setRequestCode(9).setLimit(0)
                .setTitleStyle(0, getResources().getColor(com.jalnenix.pullrefresh.R.color.white), Color.parseColor("#FF322a33"), getString(R.string.company_some_group_can_use))
                .setExtraData(initTitle)
                .setEditMode(false)
                .setWaEntity(userInfo);
        ChooserParamHolder paramHolder = builder.build();
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", paramHolder);
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    @NonNull
    private String getRangeHint(int type) {
        // Codes 1003, 1004 and 1005 each select a hint string; any other code, including the row
        // types 1 to 3 passed by launchRangeChooserForItem, returns the initial value unchanged.
        String initTitle = "";
        if(type == 1003){
            initTitle = getString(R.string.all_person_has_set_step_order);
        } else if(type == 1004){
            initTitle = getString(R.string.all_person_has_set_step_bp);
        } else if(type == 1005){
            initTitle = getString(R.string.all_person_has_set_step_refund);
        }
        return initTitle;
    }

    /**
     * true shows the progress view, hides the finish button and the content, and empties all three
     * adapters; false reverses the visibility but keeps the adapter rows. Requires bindViews to
     * have run.
     */
    private void setLoadingState2(boolean loading) {
        if (loading) {
            setProgressVisible(true);
            titleBar.hideRightItem(0);
            contentLayout2.setVisibility(View.GONE);
            orderStepAdapter.clearItems();
            bpStepAdapter.clearItems();
            refundStepAdapter.clearItems();
        } else {
            setProgressVisible(false);
            titleBar.showRightItem(0);
            contentLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first non-null entry whose groupType matches, or null when none matches or the
     * list is null or empty.
     */
    private RosterGroupSelect findChooserByType(int type) {
        if (CollectionUtils.isNotEmpty(chooserList)) {
            for (RosterGroupSelect chooser : chooserList) {
                if (chooser==null) continue;
                if (chooser.getGroupType() == type) {
                    return chooser;
                }
            }
        }
        return null;
    }

    /**
     * Converts a step's groups into ids for the range chooser: null or empty groups give [1], a
     * lone serverId 1 group gives [1], and otherwise the serverIds of the non-null groups are kept
     * in order; for example groups with ids 7 and 9 give [7, 9].
     */
    private List<Long> groupIdsOrDefault(List<Group> groups){
        List<Long> groupIds = null;

        if(CollectionUtils.isNotEmpty(groups)){
            if(groups.size() == 1 && groups.get(0).serverId == 1L){
                groupIds = new ArrayList<>();
                groupIds.add(1L);
            } else {
                groupIds = new ArrayList<>();
                for (Group group : groups) {
                    if (group != null) {
                        groupIds.add(group.serverId);
                    }
                }
            }
        } else {
            groupIds = new ArrayList<>();
            groupIds.add(1L);
        }
        return groupIds;
    }

    /**
     * Concatenates the groups of every non-null step in the list chosen by 1003, 1004 or 1005,
     * keeping duplicates across steps; other codes or a null approvalStepVo give an empty list.
     * The result feeds RosterGroupSelect.createSelectList to recompute a range parameter.
     */
    private List<Group> collectGroupsByType(int type){
        List<Group> currentGroups = new ArrayList<>();
        if(approvalStepVo != null){
            if(type == 1003){
                if(CollectionUtils.isNotEmpty(approvalStepVo.orderSteps)){
                    for (CrmOrderStepGroup stepGroup : approvalStepVo.orderSteps) {
                        if(stepGroup != null){
                            currentGroups.addAll(stepGroup.groups);
                        }
                    }
                }
            } else if(type == 1004){
                if(CollectionUtils.isNotEmpty(approvalStepVo.bpSteps)){
                    for (CrmOrderStepGroup stepGroup : approvalStepVo.bpSteps) {
                        if(stepGroup != null){
                            currentGroups.addAll(stepGroup.groups);
                        }
                    }
                }
            } else if(type == 1005){
                if(CollectionUtils.isNotEmpty(approvalStepVo.refundSteps)){
                    for (CrmOrderStepGroup stepGroup : approvalStepVo.refundSteps) {
                        if(stepGroup != null){
                            currentGroups.addAll(stepGroup.groups);
                        }
                    }
                }
            }
        }
        return currentGroups;
    }

    /**
     * Renders the steps of one list. items holds the copies made by appendItems, while row actions
     * write straight to approvalStepVo and the activity's range parameters and then refresh the
     * rows.
     */
    private class StepListAdapter extends BaseAdapter {

        private List<CrmOrderStepGroup> items = new ArrayList<>();

        // 1 订单 2 回款 3 退款
        private int stepType;

        private boolean useAllFlag = false;

        StepListAdapter(int stepType) {
            this.stepType = stepType;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public CrmOrderStepGroup getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StepItemHolder holder;
            // Rows are recycled through convertView, and the holder caches the child views so that
            // findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivityContext()).inflate(R.layout.activity_crmorder_appoval_step_item, parent, false);
                holder = new StepItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StepItemHolder) convertView.getTag();
            }
            final CrmOrderStepGroup stepGroup = items.get(position);
            // A new ContactGridAdapter is built on every bind, so its add and delete listeners
            // capture this row's current position and the adapter's stepType.
            final ContactGridAdapter contactAdapter = new ContactGridAdapter.ContactGridAdapterBuilder(getActivityContext(), getString(R.string.staff))
                    .showAddButton(true)
                    .addListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 点击添加
                            launchPersonChooser(stepType, position);
                        }
                    })
                    .build();
            // Removing a contact in the grid writes the grid's remaining contacts back to the step
            // through setStepContacts, which refreshes the whole list.
            contactAdapter.setDeleteListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setStepContacts(stepType, contactAdapter.getContacts(), position);
                }
            });
            // A null step, or a step without contacts, leaves the grid with only its add button.
            if (stepGroup != null && CollectionUtils.isNotEmpty(stepGroup.contacts)) {
                contactAdapter.setContacts(stepGroup.contacts);
            }
            holder.stepView.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
            // 显示删除按钮
            if(stepSettingType == 1) {
                if(stepGroup != null){
                    // Refund rows hide the range area and its layout; the delete icon and its line
                    // are set again below from the row count.
                    if(stepType == 3){
                        holder.departText.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.deleteLine.setVisibility(View.GONE);
                        holder.departLayout.setVisibility(View.GONE);
                    } else {
                        holder.departLayout.setVisibility(View.VISIBLE);
                        if (CollectionUtils.isNotEmpty(stepGroup.groups)) {
                            // A lone group with serverId 1 is shown with the range_of_use_all text
                            // instead of a list of group names.
                            if(stepGroup.groups.size() == 1 && stepGroup.groups.get(0).serverId == 1L){
                                // useAllFlag is a field shared by every row, so it ends up holding
                                // the value of the last row rendered.
                                this.useAllFlag = true;
                                holder.departText.setText(getString(R.string.range_of_use_all));
                                holder.departText.setVisibility(View.VISIBLE);
                            } else {
                                this.useAllFlag = false;
                                StringBuilder groupNames = new StringBuilder();
                                groupNames.append(getString(R.string.range_of_use));
                                for (Group group : stepGroup.groups) {
                                    groupNames.append(group.getName()).append("、");
                                }
                                // Drops the trailing '、' separator; the groups list is non-empty
                                // here, so at least one separator was added. For example groups A
                                // and B give the prefix followed by 'A、B'.
                                groupNames.setLength(groupNames.length() -1);
                                holder.departText.setText(groupNames.toString());
                                holder.departText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            this.useAllFlag = false;
                            // An empty range shows the prefix plus padding spaces, and when this
                            // is the list's only row, the matching range parameter's selection is
                            // set to null.
                            holder.departText.setText(getString(R.string.range_of_use) + "      ");
                            holder.departText.setVisibility(View.VISIBLE);
                            if(this.items.size() == 1){
                                resetChooserForType();
                            }
                        }
                    }
                } else {
                    this.useAllFlag = false;
                    holder.departText.setText(getString(R.string.range_of_use) + "      ");
                    holder.departText.setVisibility(View.VISIBLE);
                    resetChooserForType();
                }
                // Delete is offered only when the list holds two or more steps, so the last
                // remaining step cannot be removed from the row.
                if (getCount() > 1) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.deleteLine.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.deleteLine.setVisibility(View.GONE);
                }
            } else if (stepSettingType == 0) {
                holder.departText.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.deleteLine.setVisibility(View.GONE);
                holder.departLayout.setVisibility(View.GONE);
            }

            // The last row shows the short connector line and the other rows show the long one.
            if (position == getCount() - 1) {
                holder.longLine.setVisibility(View.GONE);
                holder.shortLine.setVisibility(View.VISIBLE);
            } else {
                holder.longLine.setVisibility(View.VISIBLE);
                holder.shortLine.setVisibility(View.GONE);
            }

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the step at the captured position from both approvalStepVo and
                    // items, then recomputes the range parameter from the remaining steps;
                    // notifyDataSetChanged rebinds the rows so later rows capture their shifted
                    // positions.
                    switch (stepType) {
                        case 1:
                            approvalStepVo.orderSteps.remove(position);
                            items.remove(position);
                            List<RosterGroupSelectGid> newOrderGroups =
                                    RosterGroupSelect.createSelectList(orderRangeParam.getSelectedGids(),
                                            collectGroupsByType(1003), groupService);
                            if(CollectionUtils.isNotEmpty(newOrderGroups)){
                                orderRangeParam.setSelectedGids(newOrderGroups);
                            }
                            notifyDataSetChanged();
                            break;
                        case 2:
                            approvalStepVo.bpSteps.remove(position);
                            items.remove(position);
                            List<RosterGroupSelectGid> newBpGroups =
                                    RosterGroupSelect.createSelectList(bpRangeParam.getSelectedGids(),
                                            collectGroupsByType(1004), groupService);
                            if(CollectionUtils.isNotEmpty(newBpGroups)){
                                bpRangeParam.setSelectedGids(newBpGroups);
                            }
                            notifyDataSetChanged();
                            break;
                        case 3:
                            approvalStepVo.refundSteps.remove(position);
                            items.remove(position);
                            List<RosterGroupSelectGid> newRefundGroups =
                                    RosterGroupSelect.createSelectList(refundRangeParam.getSelectedGids(),
                                            collectGroupsByType(1005), groupService);
                            if(CollectionUtils.isNotEmpty(newRefundGroups)){
                                refundRangeParam.setSelectedGids(newRefundGroups);
                            }
                            notifyDataSetChanged();
                        default:
                            break;
                    }
                }
            });

            // Tapping the range text opens this row's range chooser with the row's groups as the
            // preset.
            holder.departText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击范围选择
                    launchRangeChooserForItem(stepType, position, stepGroup);
                }
            });
            return convertView;
        }

        /**
         * Sets the selection of the range parameter that matches this adapter's stepType to null;
         * types other than 1 to 3 change nothing.
         */
        private void resetChooserForType(){
            switch (stepType){
                case 1:
                    orderRangeParam.setSelectedGids(null);
                    break;

                case 2:
                    bpRangeParam.setSelectedGids(null);
                    break;

                case 3:
                    refundRangeParam.setSelectedGids(null);
                    break;

                default:
                    break;
            }
        }

        /**
         * Caches the child views of one inflated step row.
         */
        class StepItemHolder {

            public StepItemHolder(View view) {
                stepView = (ApprovalStepView) view.findViewById(R.id.step_view);
                departText = (TextView) view.findViewById(R.id.tv_depart);
                deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
                departLayout = (LinearLayout) view.findViewById(R.id.ll_depart_layout);
                deleteLine = view.findViewById(R.id.view_line_delete);
                shortLine = view.findViewById(R.id.line_short);
                longLine = view.findViewById(R.id.line_long);
            }

            // 步骤字段view
            ApprovalStepView stepView;

            // 范围选择区域
            TextView departText;

            // 删除按钮
            ImageView deleteIcon;

            // 部门区域
            LinearLayout departLayout;

            // 删除按钮下面的线
            View deleteLine;

            // 长线
            View longLine;

            // 短线
            View shortLine;
        }

        /**
         * refresh true replaces the rows and false appends to them; every call in this file passes
         * true except the initial refreshStepAdapters(false) in onTaskResult, where items starts
         * empty.
         */
        public void setData(List<CrmOrderStepGroup> fieldList, boolean refresh) {
            if (refresh) {
                items.clear();
            }
            appendItems(fieldList);
        }

        /**
         * Copies each non-null step into a new CrmOrderStepGroup with its own contacts and groups
         * lists, while the Contact and Group objects themselves are shared; null steps are
         * skipped.
         */
        private void appendItems(List<CrmOrderStepGroup> fieldList) {
            if (CollectionUtils.isNotEmpty(fieldList)) {
                for (CrmOrderStepGroup oldGroup : fieldList) {
                    if (oldGroup==null) continue;
                    CrmOrderStepGroup newGroup = new CrmOrderStepGroup();
                    newGroup.contacts.addAll(oldGroup.contacts);
                    newGroup.groups.addAll(oldGroup.groups);
                    items.add(newGroup);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Empties the rows and redraws, used by setLoadingState2(true).
         */
        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        // 点击选人按钮，需要传入当前的type和position
        private void launchPersonChooser(int type, int position) {
            // Clears user info left over from a range chooser, then records the type and row so
            // that handleChooseResult and getStepContacts target this step.
            MoaApplication.getInstance2().setUserInfo(null);
            pendingChooseType = type;
            setChooseIndex(type, position);
            ChooserParamHolder.resetAll();
            ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
            // The request code equals the type (1 to 3), and the step's current contacts are
            // preselected through getStepContacts, which relies on the index just stored.
            builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                    .setRequestCode(type)
                    .setShowSelected(true).setSingleChoice(false).setActivity(getActivityContext())
                    .setTitle(getString(R.string.select_approval_person))
                    .setSelectionType(ContactCheckState.TYPE_DISABLE)
                    .setSelectedContacts(getStepContacts(type));
            Intent intent = new Intent(getActivityContext(), CommonChooseActivity.class);
            intent.putExtra("choose_param", builder.build());
            intent.putExtra("animType", true);
            startActivity(intent);
        }

        // 点击范围选择，需要传入当前的type和position
        private void launchRangeChooserForItem(final int type, final int position, final CrmOrderStepGroup item) {
            GroupAttendanceModel userInfo = new GroupAttendanceModel();
            // The chooser receives a status list built from the list's current range selection
            // plus this row's own group ids from groupIdsOrDefault; a null range parameter or
            // selection is read as empty.
            userInfo.setCallback(new GroupAttendanceModel.GroupCallback() {
                @Override
                public void onResult(Callback cb) {
                    List<WorkAttendanceGroupStatueResponse> selectList = null;
                    List<RosterGroupSelectGid> currentGroups = null;
                    switch (type) {
                        case 1:
                            if (orderRangeParam != null) {
                                currentGroups = orderRangeParam.getSelectedGids() == null ? new ArrayList<RosterGroupSelectGid>() : orderRangeParam.getSelectedGids();
                                selectList = RosterGroupSelect.buildStatueList(currentGroups, groupIdsOrDefault(item.groups));
                            } else {
                                selectList = RosterGroupSelect.buildStatueList(new ArrayList<RosterGroupSelectGid>(), groupIdsOrDefault(item.groups));
                            }
                            break;
                        case 2:
                            if (bpRangeParam != null) {
                                currentGroups = bpRangeParam.getSelectedGids() == null ? new ArrayList<RosterGroupSelectGid>() : bpRangeParam.getSelectedGids();
                                selectList = RosterGroupSelect.buildStatueList(currentGroups, groupIdsOrDefault(item.groups));
                            } else {
                                selectList = RosterGroupSelect.buildStatueList(new ArrayList<RosterGroupSelectGid>(), groupIdsOrDefault(item.groups));
                            }
                            break;
                        case 3:
                            if (refundRangeParam != null) {
                                currentGroups = refundRangeParam.getSelectedGids() == null ? new ArrayList<RosterGroupSelectGid>() : refundRangeParam.getSelectedGids();
                                selectList = RosterGroupSelect.buildStatueList(currentGroups, groupIdsOrDefault(item.groups));
                            } else {
                                selectList = RosterGroupSelect.buildStatueList(new ArrayList<RosterGroupSelectGid>(), groupIdsOrDefault(item.groups));
                            }
                            break;
                        default:
                            break;
                    }
                    Callback.CallbackInfo cb2 = new Callback.CallbackInfo();
                    cb2.dataList = selectList;
                    cb.deliver(cb2);
                }
            });
            // A type of 1 to 3 makes handleChooseResult run both the contact handler and the group
            // handler, which replaces the groups of the step at the index stored next.
            pendingChooseType = type;
            String initTitle = getRangeHint(type);
            setChooseIndex(type, position);
            //选择范围的参数
            ChooserParamHolder.resetAll();
            ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
            // Edit mode is on here, while the add-step chooser in launchRangeChooser turns it off.
            builder.setSingleChoice(false)
                    .setTitle(getString(R.string.appoval_select_range_of_use))
                    .setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE)
                    .setActivity(getActivityContext())
                    .setRequestCode(9).setLimit(0)
                    .setTitleStyle(0, getResources().getColor(com.jalnenix.pullrefresh.R.color.white), Color.parseColor("#FF322a33"), getString(R.string.company_some_group_can_use))
                    .setExtraData(initTitle)
                    .setEditMode(true)
                    .setWaEntity(userInfo);
            ChooserParamHolder paramHolder = builder.build();
            // This passes the "all staff" state of the tapped row to the shared application
            // object before the chooser opens.
            MoaApplication.getInstance2().setAllMembersChosen(CollectionUtils.isNotEmpty(item.groups)
                    && item.groups.size() == 1 && item.groups.get(0).serverId == 1L);
            //预置的group
            MoaApplication.getInstance2().getPendingGroups().addAll(item.groups);
            // The chooser is started with startActivity, so its result comes back through
            // onNewIntent.
            Intent intent = new Intent(getActivityContext(), CommonChooseActivity.class);
            intent.putExtra("choose_param", paramHolder);
            intent.putExtra("animType", true);
            startActivity(intent);
        }
    }
}
