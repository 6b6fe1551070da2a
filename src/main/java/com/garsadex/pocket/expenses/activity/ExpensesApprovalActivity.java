/*
 * Shows one expense claim's approval screen and runs the approval actions on it. onCreate loads
 * the detail through ExpenseService on a background task, and onDetailLoaded rebuilds the list: a
 * header with the claim, the timeline of approval steps, and a footer whose buttons fit the
 * claim's status and the current user. Footer actions (agree, refuse, pay, delete, modify, change
 * cashier or approver) call ExpenseService or open picker screens with request code 7, and each
 * success or returned result ends in loadData again. The title bar's discuss label shows a message
 * count fetched for discussId, which is only known once a detail has loaded.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.adapter.ApprovalTimelineAdapter;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.expenses.vo.ExpenseShortInfo;
import com.garsadex.pocket.expenses.wedgit.ApprovalFooterView;
import com.garsadex.pocket.expenses.wedgit.ApprovalHeaderView;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.CommonUseHelpActivity;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteExpensesActivity;
import com.garsadex.pocket.workflow.activity.approval.BaseApprovalActivity;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 报销审批界面
 *
 */
public class ExpensesApprovalActivity extends BaseApprovalActivity {
    public static final String TAG = ExpensesApprovalActivity.class.getSimpleName();
    /**
     * Pull-to-refresh wrapper around the timeline; both pull directions are turned off in
     * initViews, so it is only a container for listView.
     */
    protected PullListView stepsListView;
    protected ListView listView;
    protected ApprovalTimelineAdapter adapter;
    protected ApprovalHeaderView headerView;
    protected LinearLayout bottomLayout;
    protected LinearLayout modifyLayout;
    protected LinearLayout payLayout;
    protected ApprovalFooterView footerView;
    protected String expenseServerId;
    protected ExpenseDetailVo expenseDetail;
    /**
     * Backing list shared with the adapter, which is built over this same instance; onDetailLoaded
     * refills it in place and calls notifyDataSetChanged, so it must never be replaced by a new
     * list.
     */
    protected LinkedList<ExpenseDetailVo.ApprovalInfo> approvalInfos = new LinkedList<ExpenseDetailVo.ApprovalInfo>();
    private RelativeLayout tipLayout;
    private TextView tipText;
    /**
     * Id of the discuss group whose message count the title bar shows; -1 means no detail has
     * loaded yet, and loadDiscussCount skips the request while it stays -1.
     */
    private long discussId = -1;
    /** 是否是删除流程进来 */
    private boolean fromDeleteFlag = false;
    /** 是否传递删除标志 */
    private boolean deleteDetailFlag = false;
    /**
     * Stays empty unless the launching intent says where the screen was opened from; deleteExpense
     * compares it with "enter_from_search".
     */
    private String enterFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before readExtras and initTitleBar, because initTitleBar calls
        // loadDiscussCount, which reads isInitialized as set by readExtras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_approval_layout);

        initViews();
        readExtras();
        initTitleBar();

        AppLogger.info(TAG, "==========onCreate进入报销审批界面=========");
        loadData();

        showBubble(getString(R.string.expense_bubble_desc));

        // Marks the onStart that follows creation so it does not repeat the discuss count request
        // already made by initTitleBar and loadData.
        isRefreshing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The count is reloaded on a later start only when startDiscuss set isBubbleShown, meaning
        // the user went to the chat and came back. Both flags are then cleared, so one return
        // triggers one reload.
        if (!isRefreshing && isBubbleShown) {
            loadDiscussCount();
        }

        isRefreshing = false;
        isBubbleShown = false;
    }

    private void initViews() {
        // Header and footer views are created in code here and attached to the list later, in
        // onDetailLoaded, once data is available.
        headerView = new ApprovalHeaderView(this);

        stepsListView = (PullListView) findViewById(R.id.plv_steps_list);
        stepsListView.setPullRefreshEnabled(false);
        stepsListView.setPullLoadEnabled(false);
        listView = stepsListView.getRefreshableView();
        // The selector is made transparent so tapping a timeline row shows no highlight.
        listView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ApprovalTimelineAdapter(this, approvalInfos);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_approval_layout_bottom);
        modifyLayout = (LinearLayout) findViewById(R.id.ll_modify_layout);
        payLayout = (LinearLayout) findViewById(R.id.ll_pay_layout);
        footerView = new ApprovalFooterView(this);

        tipLayout = (RelativeLayout) findViewById(R.id.rl_tip_layout);
        tipText = (TextView) findViewById(R.id.tv_approval_tip);
        // rootLayout is inherited from BaseApprovalActivity and is bound here to the mask layout
        // of this screen.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_mask_layout);
    }

    /**
     * Shows the tip bar with a cashier or approver prompt. A non-empty name picks the second
     * string variant, with the name wrapped in double quotes; for example, "Li" becomes "\"Li\""
     * inside the formatted text.
     */
    public void showTip(String approvalerName, boolean isCash) {
        if (tipLayout.getVisibility() != View.VISIBLE) {
            tipLayout.setVisibility(View.VISIBLE);
        }

        String isError = "";
        if (isCash) {
            isError = getString(R.string.expenses_choose_cahier_tip3);
            if (!TextUtils.isEmpty(approvalerName)) {
                isError = getString(R.string.expenses_choose_cahier_tip4, "\"" + approvalerName + "\"");
            }
        } else {
            isError = getString(R.string.expenses_choose_approver_tip);
            if (!TextUtils.isEmpty(approvalerName)) {
                isError = getString(R.string.expenses_choose_approver_tip2, "\"" + approvalerName + "\"");
            }
        }

        tipText.setText(isError);
    }

    /**
     * Used by onDetailLoaded to hide the tip bar before each reload result is shown.
     */
    public void setTipVisibility(int visibility) {
        tipLayout.setVisibility(visibility);
    }

    /** Offline: the tip bar says the network failed. */
    private void showNetworkErrorView() {
        tipText.setText(R.string.workflow_network_failed_msg);
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetworkErrorView() {
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * 取得intent里面的项目
     */
    protected void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            expenseServerId = intent.getStringExtra("extra_expense_serverid");
            // isInitialized is inherited; when true, loadDiscussCount hides the title bar's right
            // item instead of showing a count.
            isInitialized = intent.getBooleanExtra(
                    "extra_show_discuss_icon", false);
            // Both flags are read from the same extra, so they always hold the same value:
            // fromDeleteFlag drives the footer and help button, and deleteDetailFlag is passed to
            // the detail request.
            fromDeleteFlag = intent.getBooleanExtra(
                    "extra_from_delete_flag", false);
            deleteDetailFlag = intent.getBooleanExtra(
                    "extra_from_delete_flag", false);
            enterFrom = intent.getStringExtra("extra_enter_from");
        }
    }

    private void initTitleBar() {
        // 标题栏
        titleBar = TitleBar.create(this, this, this, this,
                R.string.expenses_approval_title, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_title_left) {
                            onClickLeftTitleBtn();
                        } else if (v.getId() == R.id.view_title_right) {
                            startDiscuss();
                        }
                    }
                }, ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                RelativeLayout.class, new TitleBar.ViewDecorator() {
                    @Override
                    public void decorate(View v) {
                        RelativeLayout relativeLayout = (RelativeLayout) v;
                        relativeLayout.setGravity(Gravity.CENTER);
                        TextView expenseFollwTxt = new TextView(ExpensesApprovalActivity.this);
                        expenseFollwTxt.setGravity(Gravity.CENTER);
                        expenseFollwTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        expenseFollwTxt.setTextColor(0xff676c70);

                        int paddingX = getResources().getDimensionPixelSize(
                                R.dimen.discuss_top_right_padding_left_right);

                        expenseFollwTxt.setPadding(paddingX, 0, paddingX, 0);
                        expenseFollwTxt.setBackgroundResource(R.drawable.public__discuss_bubble);

                        expenseFollwTxt.setText(R.string.work_discuss);
                        // The label is tagged with its own parent so loadDiscussCount can find it
                        // later through findViewWithTag on the right view.
                        expenseFollwTxt.setTag(relativeLayout);
                        relativeLayout.addView(expenseFollwTxt);

                        // 调整父视图的右侧填充
                        relativeLayout.setPadding(relativeLayout.getPaddingLeft(),
                                relativeLayout.getPaddingTop(), getResources()
                                        .getDimensionPixelOffset(
                                                R.dimen.discuss_top_right_margin_right),
                                relativeLayout.getPaddingBottom());
                    }
                });

        // 讨论数量
        loadDiscussCount();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same handler as the title bar's left button, so both paths
        // behave alike.
        onClickLeftTitleBtn();
    }

    /**
     * Does nothing until a detail has loaded, because the chat is named after expenseDetail.title.
     */
    public void startDiscuss() {
        if (expenseDetail != null) {
            // Set before leaving for the chat so that onStart reloads the discuss count when this
            // screen returns.
            isBubbleShown = true;

            // The chat title joins the current contact's name, a linking string and the expenses
            // title from resources.
            String title = MoaApplication.getInstance2().getCurrentContact().getName() + getString(R.string.de) + getString(R.string.expenses_title);
            if (TextUtils.isEmpty("")) {
                // Opens an expenses-type group chat keyed by the expense title, with no existing
                // Group object passed.
                new ChatNavigator().openGroupChatWithOptions(
                        this, null, expenseDetail.title,
                        false, true, ChatNavigator.ChatSourceType.EXPENSES,title);
            } else {
                if (!TextUtils.isEmpty("")) {
                    try {
                        long workflowId = Long.parseLong("");
                        GroupService2 groupService = new GroupService2();
                        Group workFlowGroup = groupService.getGroup(workflowId);
                        if (workFlowGroup != null) {
                            new ChatNavigator().openGroupChatWithOptions(
                                    this, workFlowGroup, null,
                                    false, true, ChatNavigator.ChatSourceType.WORKFLOW,title);
                        } else {
                            // 没有对应的群，转为普通聊天
                            new ChatNavigator().openGroupChatWithOptions(
                                    this, null, expenseDetail.title,
                                    false, true, ChatNavigator.ChatSourceType.EXPENSES,title);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // 转为普通聊天
                        new ChatNavigator().openGroupChatWithOptions(
                                this, null, expenseDetail.title,
                                false, true, ChatNavigator.ChatSourceType.EXPENSES,title);
                    }
                } else {
                    // 转为普通聊天
                    new ChatNavigator().openGroupChatWithOptions(
                            this, null, expenseDetail.title,
                            false, true, ChatNavigator.ChatSourceType.EXPENSES,title);
                }
            }
        }
    }

    private void loadDiscussCount() {
        if (isInitialized) {
            titleBar.hideRightItem(0);
        }
        // 显示讨论数
        else {
            if (discussId != -1) {
                // The callback may arrive off the main thread, so the label is updated inside
                // runOnUiThread; a finishing or destroyed activity or an error result skips the
                // update.
                new ImGroupMessageService().requestLastMsgId(discussId,
                        new Callback() {

                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                                if (!isFinishing() && !isActivityDestroyed() && !callbackInfo.error) {
                                    final Long count = (Long) callbackInfo.data;
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The right view's tag lookup finds the label added in
                                            // the title bar decorator, because that label's tag is
                                            // its parent view.
                                            View btnView = titleBar.getRightView(0);
                                            TextView tv = (TextView) btnView
                                                    .findViewWithTag(btnView);
                                            // A count above zero is appended after a space, so a
                                            // count of 3 gives the discuss label followed by " 3";
                                            // null or 0 restores the bare label.
                                            if (count != null && count > 0) {
                                                if (tv != null) {
                                                    tv.setText(getString(R.string.work_discuss)
                                                            + " "
                                                            + String.valueOf(count));
                                                }
                                            } else {
                                                if (tv != null) {
                                                    tv.setText(getString(R.string.work_discuss));
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void loadData() {
        // Loads the detail off the main thread and hands the result back on it through
        // onPostExecute.
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadDetail(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((OnReturnResultWithCode<ExpenseDetailVo>) result);
            }

            @Override
            protected void onPreExecute() { // 提交前
                showError("");
            }

            // Any exception from the service is printed and turned into a null result.
            protected OnReturnResultWithCode<ExpenseDetailVo> loadDetail(Object... params) {
                OnReturnResultWithCode<ExpenseDetailVo> result = null;
                try {
                    result = ExpenseService.getExpenseDetail(expenseServerId, deleteDetailFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void handleResult(OnReturnResultWithCode<ExpenseDetailVo> result) {
                // A null result, from an exception, skips everything here, so the screen gets no
                // update and no toast for that load.
                if (result != null) {
                    expenseDetail = result.data;
                    ErrorMessages errorMessages = new ErrorMessages();
                    // The error code is turned into user text before onDetailLoaded, which shows
                    // it only when the load did not succeed.
                    String errorText = errorMessages.getErrorMessage(ExpensesApprovalActivity.this, result.errorCode);
                    onDetailLoaded(result.errorCode, errorText, expenseDetail);
                    // Called after onDetailLoaded, so discussId already holds the loaded
                    // createTime when the count is requested.
                    loadDiscussCount();
                }

            };

        }.execute(new Object[0]);
    }

    private void onDetailLoaded(final int errorCode, String errorText, final ExpenseDetailVo data) {
        AppLogger.info(TAG, "==========onLoadFinished请求任务王成=========");
        // The background load can finish after the user has left; touching views then is avoided
        // by returning early.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        onRefresh();
        setTipVisibility(View.GONE);
        // Network state is checked after the request has returned; when offline the tip bar shows
        // the network message and the list is left as it was.
        if (!NetChangeReciver.isNetworkAvailable()) {
            // 网络连接失败
            showNetworkErrorView();
            return;
        }
        hideNetworkErrorView();
        AppLogger.info(TAG, "data=" + data);
        // Success needs both a detail and error code 0. A null detail with code 0, or an error
        // with empty text, gives the generic failure toast; otherwise the mapped error text is
        // shown.
        if (data != null && errorCode == 0) {
            // The claim's createTime is used as the discuss group id for the message count.
            discussId = data.createTime;

            // 添加寄送信息
            ExpenseWorkflowUtils.addJumpSteps(data);

            // 给Listener动态添加值
            bindApprovalListeners(data);
            // Header, footer and adapter are removed before being attached again, so repeated
            // loads after each action do not stack duplicate headers or footers.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
            }
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            if (listView.getAdapter() != null) {
                listView.setAdapter(null);
            }
            // Header and footer are added before setAdapter, the order older ListView versions
            // require for header and footer views.
            headerView.setData(data); // 设置头部信息
            listView.addHeaderView(headerView); // 添加头部信息

            // The footer decides from the data and fromDeleteFlag which of the bottom, modify and
            // pay layouts to show.
            footerView.bindExpense(data, bottomLayout, modifyLayout, payLayout, fromDeleteFlag);

            // Delete visibility: when status is 2 the button is always shown. Otherwise it is
            // hidden unless the current user created the claim and there is exactly one history
            // entry, and also hidden when the current step was created by the claim's creator
            // (creator id not 0). For example, status 1, me == creator, one history entry, current
            // step created by someone else gives VISIBLE.
            long me = MoaApplication.getInstance2().getCurrentUserId();
            // 未结束时，只有本人发起且只有一条审批记录才可能显示删除按钮
            if (data.status != 2
                    && (me != data.createdById || data.approvalHistory == null
                    || data.approvalHistory.size() != 1)) {
                footerView.setDeleteVisibility(View.GONE);
            } else if (data.status != 2
                    && data.currentApproval != null && data.createdById != 0L
                    && data.createdById == data.currentApproval.createdById) {
                footerView.setDeleteVisibility(View.GONE);
            } else {
                footerView.setDeleteVisibility(View.VISIBLE);
            }
            listView.addFooterView(footerView); // 添加底部信息

            // The adapter takes the withdrawn value as its paid flag, together with the status,
            // before it is attached.
            adapter.setPaid(data.withdrawn);
            adapter.setStatus(data.status);
            listView.setAdapter(adapter);

            // Timeline order puts the current step first, then the history in server order. When
            // approvalHistory is null the list keeps its previous rows, even if a current step
            // exists.
            if (data.approvalHistory != null) {
                approvalInfos.clear();
                approvalInfos.addAll(data.approvalHistory);
                if (data.currentApproval != null) {
                    approvalInfos.addFirst(data.currentApproval);
                }
                adapter.notifyDataSetChanged();
            }
            // 使用帮助
            if (data.status == 3
                    && me == data.createdById && !fromDeleteFlag) {
                footerView.setUseHelp(View.VISIBLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelp(data);
                    }
                });

            } else {
                footerView.setUseHelp(View.GONE, null);
            }

        } else if (data == null && errorCode == 0) {
            showToastById(R.string.workflow_failed_msg);
        } else if (!TextUtils.isEmpty(errorText)) {
            showToast(errorText);
        } else {
            showToastById(R.string.workflow_failed_msg);
        }
    }

    /**
     * Listeners are bound again on each successful load so the closures see the newest data, for
     * example nextAssign for the approver change.
     */
    public void bindApprovalListeners(final ExpenseDetailVo data) {
        footerView.setOnApprovalSubmitListener(new ApprovalFooterView.ApprovalSubmitListener() {

            @Override
            public void onSubmit(EditText et, int index, String action) {
                // Agree accepts an empty comment: blank input becomes "" and other input is
                // trimmed, so "  ok " is sent as "ok".
                if ("agree".equals(action)) {
                    String reason = et.getText().toString();
                    if (reason == null || TextUtils.isEmpty(reason.trim())) {
                        reason = "";
                    }
                    reason = reason == null ? "" : reason.trim();
                    submitApproval(reason);
                } else if ("refuse".equals(action)) {
                    // Refuse needs a non-blank reason; blank input only shows a toast and sends
                    // nothing.
                    String reason = et.getText().toString();
                    if (reason != null && !TextUtils.isEmpty(reason.trim())) {
                        reason = reason == null ? "" : reason.trim();
                        refuseApproval(reason);
                    } else {
                        showToastById(R.string.workflow_refuse_reason);
                    }
                } else if ("modify".equals(action)) {
                    modifyExpense();
                } else if ("modify_cashier".equals(action)) {
                    modifyCashier(data.reason);
                } else if ("modify_approvaler".equals(action)) {
                    // Passes the planned next executor's name, or "" when no nextAssign exists, so
                    // the picker shows the plain prompt.
                    String approversName = data.nextAssign == null ? "" : data.nextAssign.nextExecutorName;
                    modifyApprover(approversName);
                } else if ("pay".equals(action)) {
                    payExpense();
                }

            }
        });

        // Delete never acts directly; it always goes through the confirmation dialog.
        footerView.setDeleteOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 弹出确认对话框
                confirmDelete();
            }
        });
    }

    public void confirmDelete() {
        showConfirmDialog(
                getString(R.string.expenses_delete_apply_title),
                new BaseApprovalActivity.OnConfirmClickListener() {

                    @Override
                    public void onClick(MoaAlertDialog dialog, View v) {
                        dialog.dismiss();
                        // Network is checked after the user confirms, so going offline while the
                        // dialog is open is still caught.
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            showToastById(R.string.workflow_network_failed_msg);
                        } else {
                            deleteExpense();
                        }
                    }
                });
    }

    private void deleteExpense() {
        showProgress(R.string.expense_approval_cancleing_msg);
        // Cancels the claim identified by expenseServerId; the callback result is passed on as the
        // submit list's server id extra.
        ExpenseService.cancelExpense(expenseServerId,
                new ResultCallback<String>() {

                    @Override
                    public void onSuccess(final String result, List<String> success) {
                        // The UI work is skipped when the activity is finishing or destroyed,
                        // since the callback can arrive after the user has left.
                        if (!isFinishing() && !isActivityDestroyed()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    onRefresh();
                                    // 跳转到提交列表
                                    if(!"enter_from_search".equals(enterFrom)){
                                        Intent detailIntent = new Intent();
                                        detailIntent.putExtra(
                                                "extra_expense_serverid", result);
                                        detailIntent.setClass(ExpensesApprovalActivity.this,
                                                ExpensesSubmitListActivity.class);
                                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(detailIntent);
                                    }

                                    // This screen finishes in both cases, so a cancelled claim is
                                    // never shown again here.
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int ret) {
                        onSubmitError(ret);
                    }
                });
    }

    /**
     * Agree is sent only with a loaded detail; the expense title is passed as the claim identifier
     * along with the comment, and a progress dialog is shown first.
     */
    public void submitApproval(String reason) {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showToastById(R.string.workflow_network_failed_msg);
        } else {
            try {
                if (expenseDetail != null) {
                    showProgress(R.string.workflow_submiting_msg);
                    ExpenseService.agreeExpense(
                            this,
                            expenseDetail.title,
                            reason,
                            null,
                            new ResultCallback<String>() {

                                @Override
                                public void onSuccess(final String result, List<String> success) {
                                    // The success handler runs on the UI thread here, and
                                    // onSubmitSuccess posts to the UI thread again as well.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            onSubmitSuccess(result);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int ret) {
                                    onSubmitError(ret);
                                }
                            });
                } else if (expenseDetail.nextAssign != null && expenseDetail.nextAssign.hasNext) {

                    // 当需要选择下一个审批人或财务的时候
                    Intent approvalIntent = new Intent(this, ExpenseChooseApprovalerActivity.class);
                    approvalIntent.putExtra("serverId", expenseDetail.title);
                    approvalIntent.putExtra("extra_param_title",
                            getString(R.string.select_approval_person));
                    approvalIntent.putExtra("extra_param_tipbar_text",
                            expenseDetail.nextAssign.nextExecutorTitle);
                    approvalIntent.putExtra("extra_param_content", reason);
                    approvalIntent.putExtra("extra_param_cid", "pre");
                    approvalIntent.putExtra("extra_param_next_taskid",
                            expenseDetail.nextAssign.nextExecutorName);
                    startActivityForResult(approvalIntent, 7);
                    AppLogger.info(TAG, "end=" + System.currentTimeMillis());
                }
            } catch (Exception e) {

                // Any exception while starting the request is printed, and the user gets a generic
                // action failure toast.
                e.printStackTrace();
                showToastById(R.string.action_fail);
                AppLogger.info(TAG, "end=" + e.toString());
            }
        }
    }

    /**
     * Reject goes to one of three targets: a chosen earlier step, the single earlier step's
     * assignee, or "pre" when no earlier step applies.
     */
    public void refuseApproval(String reason) {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showToastById(R.string.workflow_network_failed_msg);
        } else if (expenseDetail != null) {
            String receiver = "pre";
            if (expenseDetail != null && expenseDetail.approvalHistory != null) {
                // Only steps before the current one may receive the claim; seqNo -1 on either side
                // leaves that step out.
                int currentSeqNo = expenseDetail.currentApproval.seqNo;
                LinkedList<ExpenseDetailVo.ApprovalInfo> items = new LinkedList<ExpenseDetailVo.ApprovalInfo>();
                for (int i = 0; i < expenseDetail.approvalHistory.size(); i++) {
                    ExpenseDetailVo.ApprovalInfo info = expenseDetail.approvalHistory.get(i);
                    int seqNo = info.seqNo;
                    // Rejections, jump (sent) steps and entries equal to one already taken are all
                    // skipped, so each step is offered only once.
                    if (!"reject".equals(info.actionType) // 不显示拒绝由
                            && !"jump".equals(info.stepType) // 不显示寄送过的
                            && !items.contains(info)) {

                        // 只显示当前步骤之前的步骤
                        if (seqNo != -1
                                && currentSeqNo != -1 && seqNo < currentSeqNo) {
                            items.addLast(info);
                        }
                    }
                    if ("1".equals(info.seqNo)) {
                        break;
                    }
                }
                // With more than one earlier step the user picks the target on the reject-to
                // screen, which gets the steps as JSON and the reason; the result returns through
                // request code 7.
                if (items.size() > 1 && !"1".equals(items.get(0).seqNo)) {
                    //自己不是第一审批人并且步骤数大于1需要打开
                    Intent reIntent = new Intent(this, ExpensesRejectToListActivity.class);
                    reIntent.putExtra("extra_param_serverid", expenseDetail.title);
                    reIntent.putExtra("extra_param_content", reason);
                    reIntent.putExtra("extra_expense_step_list_json", new Gson().toJson(items));
                    startActivityForResult(reIntent, 7);
                    return;
                }
                // Example: current seqNo 3 and history seqNos 1 (approve), 2 (reject) gives items
                // [step 1], so the claim goes straight to step 1's assignee.
                if (items.size() == 1
                        || (!items.isEmpty() && "1".equals(items.get(0).seqNo))) {
                    //只有一个向上的步骤
                    receiver = items.get(0).assignee;
                } else {
                    receiver = "pre";
                }
            } else {
                receiver = "pre";
            }
            showProgress(R.string.workflow_submiting_msg);
            // The reject request is keyed by expenseServerId, while agree above is keyed by the
            // detail's title.
            ExpenseService.rejectExpense(this, expenseServerId, receiver, reason, new ResultCallback<String>() {
                @Override
                public void onSuccess(final String result, List<String> success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSubmitSuccess(result);
                        }
                    });
                }

                @Override
                public void onError(int ret) {
                    onSubmitError(ret);
                }
            });
        }
    }

    /**
     * Pay has no network pre-check; a failure arrives through onError and is shown by
     * onSubmitError.
     */
    private void payExpense() {
        showProgress(R.string.workflow_submiting_msg);
        ExpenseService.payProcessReim(expenseServerId,
                new ResultCallback<String>() {

                    @Override
                    public void onSuccess(final String result, List<String> success) {
                        onSubmitSuccess(result);
                    }

                    @Override
                    public void onError(int ret) {
                        onSubmitError(ret);
                    }
                });
    }

    /**
     * A non-null result becomes the new server id and the whole screen reloads from it; a null
     * result only runs onRefresh.
     */
    private void onSubmitSuccess(final String data) {
        if (!isFinishing() && !isActivityDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    if (data != null) {
                        expenseServerId = data;
                        loadData();
                    }
                }
            });
        }
    }

    /**
     * Maps the error code to text; when no text exists for a code, no toast is shown.
     */
    private void onSubmitError(final int error) {
        if (!isFinishing() && !isActivityDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    ErrorMessages errorMessages = new ErrorMessages();
                    String errorText = errorMessages.getErrorMessage(ExpensesApprovalActivity.this, error);
                    if (!TextUtils.isEmpty(errorText)) {
                        showToast(errorText);
                    }
                }
            });
        }
    }

    /**
     * Editing replaces this screen: the edit screen is opened with SINGLE_TOP and CLEAR_TOP, and
     * this activity finishes right away.
     */
    public void modifyExpense() {
        // 点击修改按钮进入修改界面
        Intent addIntent = new Intent();
        addIntent.putExtra("extra_expense_serverid",
                expenseServerId);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addIntent.setClass(this, EditExpensesActivity.class);
        startActivity(addIntent);
        finish();
    }

    /**
     * Opens the picker in cashier mode; a non-empty current cashier name is quoted inside the tip
     * text, and the result comes back through request code 7.
     */
    public void modifyCashier(String cashierName) {
        Intent approvalIntent = new Intent(this, ExpenseChooseApprovalerActivity.class);
        approvalIntent.putExtra("extra_param_title", getString(R.string.select_cashier));
        approvalIntent.putExtra("extra_param_approvaler_change",
                ExpenseChooseApprovalerActivity.ApproverRole.Cashier.name());
        approvalIntent.putExtra("serverId", expenseServerId);

        String isError = getString(R.string.expenses_choose_cahier_tip);
        if (!TextUtils.isEmpty(cashierName)) {
            isError = getString(R.string.expenses_choose_cahier_tip2, "\"" + cashierName + "\"");
        }
        approvalIntent.putExtra("extra_param_tipbar_text", isError);
        startActivityForResult(approvalIntent, 7);
    }

    /**
     * Needs a loaded expenseDetail; it is reached only from the footer listener, which is bound
     * after a successful load.
     */
    public void modifyApprover(String approvalerName) {

        Intent approvalIntent = new Intent(this, ExpenseChooseApprovalerActivity.class);
        approvalIntent.putExtra("extra_param_title",
                getString(R.string.select_approval_person));
        approvalIntent.putExtra("extra_param_approvaler_change",
                ExpenseChooseApprovalerActivity.ApproverRole.Approvaler.name());
        approvalIntent.putExtra("serverId", expenseServerId);

        String isError = getString(R.string.expenses_choose_approver_tip);
        if (!TextUtils.isEmpty(approvalerName)) {
            isError = getString(R.string.expenses_choose_approver_tip2, "\"" + approvalerName + "\"");
        }
        approvalIntent.putExtra("extra_param_tipbar_text", isError);

        // The creators of the claim's activity extensions are passed to the picker as a contacts
        // list; null creators are skipped.
        if (expenseDetail.activityExts != null && expenseDetail.activityExts.size() > 0) {
            ArrayList contacts = new ArrayList();
            for (ExpenseDetailVo.ActExt act : expenseDetail.activityExts) {
                if (act.createBy != null) {
                    contacts.add(act.createBy);
                }
            }
            approvalIntent.putExtra("extra_contacts", contacts);
        }

        startActivityForResult(approvalIntent, 7);
    }

    /**
     * <p>
     * 使用帮助
     * </p>
     */
    private void showHelp(ExpenseDetailVo data) {
        // Builds two help questions; the first one's third answer is preselected and carries the
        // delete application intent, so picking it starts the delete flow.
        ArrayList<QuestionItem> questionItems = new ArrayList<QuestionItem>();

        QuestionItem question1 = new QuestionItem();
        question1.questionText = getString(R.string.expenses_question1);
        List<QuestionItem.AnswerItem> answers = new ArrayList<QuestionItem.AnswerItem>();
        QuestionItem.AnswerItem item0 = new QuestionItem.AnswerItem();
        item0.text = getString(R.string.expenses_question1_answer1);
        answers.add(item0);
        QuestionItem.AnswerItem item1 = new QuestionItem.AnswerItem();
        item1.text = getString(R.string.expenses_question1_answer2);
        answers.add(item1);
        QuestionItem.AnswerItem item2 = new QuestionItem.AnswerItem();
        item2.text = getString(R.string.expenses_question1_answer3);
        item2.selected = true;
        item2.intent = buildDeleteIntent(data);
        answers.add(item2);
        question1.answers = answers;
        questionItems.add(question1);

        QuestionItem question2 = new QuestionItem();
        question2.questionText = getString(R.string.expenses_question2);
        List<QuestionItem.AnswerItem> answers2 = new ArrayList<QuestionItem.AnswerItem>();
        QuestionItem.AnswerItem item3 = new QuestionItem.AnswerItem();
        item3.text = getString(R.string.expenses_question2_answer1);
        answers2.add(item3);
        question2.answers = answers2;
        questionItems.add(question2);

        Intent showHelpIntent = new Intent(this, CommonUseHelpActivity.class);
        showHelpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showHelpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showHelpIntent.putExtra("extra_data_title", getResources().getString(
                R.string.workflow_user_help_title));
        showHelpIntent.putParcelableArrayListExtra("extra_data_items", questionItems);
        startActivity(showHelpIntent);
    }

    /**
     * 构建申请删除时所需的数据
     */
    private Intent buildDeleteIntent(ExpenseDetailVo data) {
        // The short info is copied from the detail, and the first activity extension, when
        // present, supplies the first approver id and executor.
        ExpenseShortInfo shortInfo = new ExpenseShortInfo();
        shortInfo.copyFrom(data);
        if (data.activityExts != null && data.activityExts.size() > 0) {
            shortInfo.firstApprovalId = data.activityExts.get(0).createdById;
            shortInfo.executePerson = data.activityExts.get(0).createBy;
        }

        Intent applyIntent = null;
        try {
            applyIntent = new Intent(this.getApplicationContext(), ApplyDeleteExpensesActivity.class);
            applyIntent.putExtra("extra_expenses_short_info", shortInfo);
            // The workflow type id is parsed from a fixed string and passed as a long extra.
            applyIntent.putExtra("extra_workflow_type_id", Long.parseLong("-23"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return applyIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7 is shared by the approver, cashier and reject-to pickers; any result code, even a
        // cancel, triggers a full reload.
        if (requestCode == 7) {
            loadData();
        }
    }

}
