/*
 * Wraps the claim workflow: creating, editing, cancelling, paying, approving and rejecting claims
 * through ExpenseProtobufNet, and reading claim lists, details and counts. Each write operation
 * builds its request inside a Runnable handed to runAsync. On a successful reply it updates the
 * local ExpenseDaoImpl store and then calls the ResultCallback; a failed reply goes to
 * CallbackUtils instead. Synced list readers send each local claim's process id and version, store
 * the reply through handleGetReimProcessRecord, and may read the store back. Two static global
 * version numbers, mirrored in PersonalConfigureService, tag the self and pending-approval syncs,
 * and two PersonalConfigCache fields hold the record counts and the cashier flag.
 */
package com.garsadex.pocket.expenses.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.untreatevent.CompleteEventStore;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseModelHelper;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigCache;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.dao.ExpenseDaoImpl;
import com.garsadex.pocket.expenses.dao.PurchaseDaoImpl;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.json.ReimProcessJson;
import com.garsadex.pocket.expenses.net.request.ApproveRequest;
import com.garsadex.pocket.expenses.net.request.LocalVersionRequest;
import com.garsadex.pocket.expenses.net.request.ModifyCashierRequest;
import com.garsadex.pocket.expenses.net.request.PidRequest;
import com.garsadex.pocket.expenses.net.request.ProcessInstIdRequest;
import com.garsadex.pocket.expenses.net.request.ProcessInstIdsRequest;
import com.garsadex.pocket.expenses.net.request.ProcessInstRequest;
import com.garsadex.pocket.expenses.net.request.ProcessTypeRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseApproveRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseQueryRequest;
import com.garsadex.pocket.expenses.net.request.TaskOpinionRequest;
import com.garsadex.pocket.expenses.net.request.TimeLimitRequest;
import com.garsadex.pocket.expenses.net.request.UpdateCashierRequest;
import com.garsadex.pocket.expenses.net.response.CashierResponse;
import com.garsadex.pocket.expenses.net.response.CountsResponse;
import com.garsadex.pocket.expenses.net.response.DeleteProcessResponse;
import com.garsadex.pocket.expenses.net.response.LastUpdateResponse;
import com.garsadex.pocket.expenses.net.response.MessageIdResponse;
import com.garsadex.pocket.expenses.net.response.ProcessDetailResponse;
import com.garsadex.pocket.expenses.net.response.ProcessStatusResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseSyncResponse;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.pojo.ReimReordCount;
import com.garsadex.pocket.expenses.request.BoolParam;
import com.garsadex.pocket.expenses.filter.ExpenseQueryFilter;
import com.garsadex.pocket.expenses.vo.ExpenseDelLineVo;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.squareup.wire.Message;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All members are static, so no instance state exists. The state shared across calls is the two
 * version ints and the two PersonalConfigCache fields near the end, and every method reads or
 * writes those directly.
 */
public class ExpenseService extends BaseService {

    /**
     * A value of 0 means not loaded yet. applyGlobalVersion then reads it from the personal
     * configuration for type 1 requests, and saveGlobalVersion replaces both this copy and the
     * stored one after a sync with expenseType 0.
     */
    private static int selfVersion;     //“我的报销”首页的全局版本号
    /**
     * Follows the same rules as selfVersion, but is paired with type 21 requests and with
     * expenseType 10 in saveGlobalVersion, and is persisted under
     * EXPENSE_GLOBAL_VERSION_APPROVAL_ING.
     */
    private static int approvalVersion;     //“待办审批”首页的全局版本号

    /**
     * Passing 0 as the cashier id makes the overload below leave request.modifyCashier unset, so
     * the request carries no cashier override.
     */
    public static void payProcessReim(final String serverId, ResultCallback<String> callback) {
        payProcessReim(serverId, 0, callback);
    }

    /**
     * 支付报销, 成功后修改本地状态
     */
    public static void payProcessReim(final String serverId, final long cachierServerId, final ResultCallback<String> callback) {
        logStart("ExpenseService", "payProcessReim", "serverId=" + serverId + ", cachierServerId=" + cachierServerId);
        // A null id is rejected on the caller's thread before anything is queued, so the callback
        // takes the invalid-argument path and no request is built.
        if (null == serverId) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ModifyCashierRequest request = new ModifyCashierRequest();
                request.processInstId = serverId;
                // Only a positive id overrides the cashier. With 0 or a negative value, the
                // request goes out with just processInstId.
                if (cachierServerId > 0) {
                    request.modifyCashier = cachierServerId;
                }

                ExpenseProtobufNet.payProcessReim(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        if (info.error) {
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            // The local row is changed only after the server accepted the payment.
                            // If the claim is not in the local store, nothing is written and
                            // success is still reported.
                            try {
                                Expense expense = ExpenseDaoImpl.getExpenseDao().queryByServerId(serverId);
                                if (expense != null) {
                                    // Writes status 40, the value that buildReimProcessRecordReq
                                    // maps to reqStatus 4. The local row therefore shows the paid
                                    // state before any later sync.
                                    expense.status = 40;
                                    ExpenseDaoImpl.getExpenseDao().save(expense, null, null);
                                }
                            } catch (SQLException e) {
                                // A failed local save is only logged. The success callback below
                                // still runs, because the server-side payment has already gone
                                // through.
                                logError("ExpenseService", "payProcessReim", "ExpenseDaoImpl.getExpenseDao().insertOrUpdate", e);
                            }
                            logEnd("ExpenseService", "payProcessReim", serverId);
                            callback.onSuccess(serverId, null);
                        }
                    }
                });

            }
        };

        runAsync(runnable, callback);
    }

    /**
     * 新建报销<br/>
     * <br/>
     * 直接返回服务器id和报销单的时间
     */
    public static void createExpense(final Expense expense, ResultCallback<Expense> callback) {
        createExpense(expense, null, null, callback);
    }

    /**
     * 新建报销
     */
    public static void createExpense(final Expense expense, final List<Long> approves, final Long cashier, final ResultCallback<Expense> callback) {
        logStart("ExpenseService", "createExpense", "expense=" + expense);

        // Creation info is filled first because lastApprovalTime is copied from getCreatedTime()
        // on the next line. Both values are later replaced by the server's lastUpdateTime if the
        // request succeeds.
        BaseModelHelper.fillCreateInfo(expense);

        expense.lastApprovalTime = expense.getCreatedTime();
        // The status is set on the caller's object before the request goes out. 12 is the value
        // buildReimProcessRecordReq maps to reqStatus 1 and buildGetToDoneReimProcessRecordReq
        // maps to type 22.
        expense.status = 12;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //获取自己的审批流程
                OnReturnResultWithCode<SelfApprovalStepVo> approvalResult = ApprovalService.getSelfApprovalStepsLocal();
                // The user's own approval flow is read from the local store. Its step's serverId
                // becomes processDefineId, so without a step no request can be built.
                if (approvalResult.error) {
                    CallbackUtils.errorCallback(callback, approvalResult.errorCode);
                } else {
                    ReimburseApproveRequest request = new ReimburseApproveRequest();

                    if (approvalResult.data.approvalStep != null) {
                        request.processDefineId = approvalResult.data.approvalStep.serverId;
                    } else {
                        //没有审批流程步骤
                        CallbackUtils.sqlExceptionErrorCallback(callback);
                        return;
                    }

                    ReimburseApproveRequest.ReimburseData reimburseData = new ReimburseApproveRequest.ReimburseData();
                    reimburseData.reimTitle = expense.title;
                    // Purchases are sent by server id only. A null or empty purchase list leaves
                    // reimBurses null rather than an empty list.
                    if (CollectionUtils.isNotEmpty(expense.purchases)) {
                        reimburseData.reimBurses = new ArrayList<Long>();
                        for (Purchase purchase : expense.purchases) {
                            reimburseData.reimBurses.add(purchase.serverId);
                        }
                    }
                    reimburseData.assistance = expense.assistance;
                    // The amount sent includes assistance. For example, totalAmount 100 and
                    // assistance 20 send totalAmount 120 with assistance 20 beside it, while the
                    // local expense keeps 100.
                    reimburseData.totalAmount = expense.totalAmount + expense.assistance;
                    reimburseData.remark = expense.remark;
                    request.data = reimburseData;

                    // Either a custom approver list or a custom cashier marks the request as
                    // modified and sends both values, one of which may be null. When both are
                    // null, isModify stays unset.
                    if (approves != null || cashier != null) {
                        request.isModify = 1;
                        request.approves = approves;
                        request.cashier = cashier;
                    }

                    ExpenseProtobufNet.startReimProcess(request, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> input) {
                            if (input.error) {
                                CallbackUtils.errorCallback(callback, input.errorCode);
                            } else {
                                ProcessStatusResponse response = (ProcessStatusResponse) input.data;

                                // The server's process instance id becomes the claim's serverId.
                                // Later pay, cancel, agree, reject and detail calls look the claim
                                // up by this key.
                                expense.serverId = response.processInstId;
                                // Creation time and last approval time are both overwritten with
                                // the server's lastUpdateTime, replacing the device-filled values
                                // set before sending.
                                expense.createdTime = response.lastUpdateTime;
                                expense.lastApprovalTime = response.lastUpdateTime;
                                expense.version = response.version;
                                expense.executePerson = response.currentExecutor;

                                // With a custom flow, ApprovalService's sync task runs so the
                                // local free-approval data picks up the new approvers or cashier.
                                if (approves != null || cashier != null) {
                                    ApprovalService.syncTask.sync(null); //获取最新的自由报销审批流信息
                                }

                                // Purchases now bundled into the claim are deleted from the local
                                // purchase store by server id. A failure is only logged and does
                                // not stop the expense save below.
                                if (CollectionUtils.isNotEmpty(expense.purchases)) {
                                    List<Long> purchaseIds = new ArrayList<Long>();
                                    for (Purchase purchase : expense.purchases) {
                                        purchaseIds.add(purchase.serverId);
                                    }

                                    try {
                                        PurchaseDaoImpl.getInstance().deleteByIds(purchaseIds);
                                    } catch (SQLException e) {
                                        logError("ExpenseService", "createExpense", "PurchaseDaoImpl.getPurchaseDao().batchDelete", e);
                                    }
                                }

                                try {
                                    // The third argument is 0, the same expenseType that
                                    // handleGetReimProcessRecord uses when storing the self list.
                                    ExpenseDaoImpl.getExpenseDao().save(expense, null, 0);
                                } catch (SQLException e) {
                                    logError("ExpenseService", "createExpense", "ExpenseDaoImpl.getExpenseDao().insertOrUpdate", e);
                                }

                                ExpenseService.logEnd("ExpenseService", "createExpense", expense);
                                // The callback receives the same Expense instance that was passed
                                // in, now carrying serverId, version, the server times and
                                // executePerson.
                                callback.onSuccess(expense, null);
                            }

                        }
                    });
                }
            }
        };

        runAsync(runnable, callback);
    }

    /**
     * 编辑报销
     */
    public static void modifyExpense(final Expense expense, final ResultCallback<Expense> callback) {
        // Edits without custom approvers or cashier, so isModify stays unset in the overload.
        modifyExpense(expense, null, null, callback);
    }

    /**
     * 编辑报销
     */
    public static void modifyExpense(final Expense expense, final List<Long> approves, final Long cashier, final ResultCallback<Expense> callback) {
        logStart("ExpenseService", "modifyExpense", "expense=" + expense);
        // An edit needs an existing server id. A null or empty id is rejected before any
        // background work is queued.
        if (TextUtils.isEmpty(expense.serverId)) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        // Preparation matches createExpense: creation info, lastApprovalTime and status 12 are set
        // on the caller's object before the request is sent.
        BaseModelHelper.fillCreateInfo(expense);

        expense.lastApprovalTime = expense.getCreatedTime();
        expense.status = 12;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unlike createExpense, this needs no approval-flow lookup or processDefineId. The
                // existing process is addressed by processInstId on the same startReimProcess
                // call.
                ReimburseApproveRequest request = new ReimburseApproveRequest();

                request.processInstId = expense.serverId;
                ReimburseApproveRequest.ReimburseData reimburseData = new ReimburseApproveRequest.ReimburseData();
                reimburseData.reimTitle = expense.title;
                if (CollectionUtils.isNotEmpty(expense.purchases)) {
                    reimburseData.reimBurses = new ArrayList<Long>();
                    for (Purchase purchase : expense.purchases) {
                        reimburseData.reimBurses.add(purchase.serverId);
                    }
                }
                reimburseData.assistance = expense.assistance;
                // The amount is computed the same way as in createExpense: assistance is added to
                // totalAmount only in the request, and the local expense keeps its own
                // totalAmount.
                reimburseData.totalAmount = expense.totalAmount + expense.assistance;
                reimburseData.remark = expense.remark;

                if (approves != null || cashier != null) {
                    request.isModify = 1;
                    request.approves = approves;
                    request.cashier = cashier;
                }

                request.data = reimburseData;

                ExpenseProtobufNet.startReimProcess(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> input) {
                        if (input.error) {
                            CallbackUtils.errorCallback(callback, input.errorCode);
                        } else {
                            ProcessStatusResponse response = (ProcessStatusResponse) input.data;

                            // serverId is kept as it was; only the times, the version and the
                            // current executor are taken from the reply.
                            expense.createdTime = response.lastUpdateTime;
                            expense.lastApprovalTime = response.lastUpdateTime;
                            expense.version = response.version;
                            expense.executePerson = response.currentExecutor;

                            // Unlike createExpense, an edit removes no purchases from the local
                            // purchase store and does not sync ApprovalService, even when
                            // approvers or a cashier were passed.
                            try {
                                ExpenseDaoImpl.getExpenseDao().save(expense, null, 0);
                            } catch (SQLException e) {
                                logError("ExpenseService", "modifyExpense", "ExpenseDaoImpl.getExpenseDao().insertOrUpdate", e);
                            }

                            ExpenseService.logEnd("ExpenseService", "modifyExpense", expense);
                            callback.onSuccess(expense, null);
                        }

                    }
                });
            }
        };

        runAsync(runnable, callback);
    }

    /**
     * 按id撤销报销
     */
    public static void cancelExpense(final String serverId, ResultCallback<String> callback) {
        // Cancelling sends a one-element id list to delProcess and leaves the local store
        // unchanged. Rows named in a later reply's delReimburseIds are removed by
        // handleGetReimProcessRecord.
        logStart("ExpenseService", "cancelExpense", "serverId=" + serverId);
        if (null == serverId) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProcessInstIdsRequest request = new ProcessInstIdsRequest();
                request.processInstIds = new ArrayList<String>();
                request.processInstIds.add(serverId);
                ExpenseProtobufNet.delProcess(request, new Callback() {

                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        if (info.error) {
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            logEnd("ExpenseService", "cancelExpense", serverId);
                            callback.onSuccess(serverId, null);
                        }
                    }
                });
            }
        };

        runAsync(runnable, callback);
    }

    /**
     * 按id同意报销
     */
    public static void agreeExpense(Context context, final String serverId, final String reason, final ExpenseDetailVo.NextAssign nextAssign, ResultCallback<String> callback) {
        // Approval and rejection share submitOpinion. The opinion string "pass" or "reject"
        // decides the outcome, and the same local cleanup runs after either succeeds.
        logStart("ExpenseService", "agree", "serverId=" + serverId + ", reason=" + reason);
        if (null == serverId) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TaskOpinionRequest request = new TaskOpinionRequest();
                request.opinion = "pass";
                request.reason = reason;
                request.processInstId = serverId;
                // When a next step is chosen, isModify is sent as the string "1", nextTaskId takes
                // nextExecutorName and nextUser takes nextExecutorId. Without a NextAssign, those
                // three fields stay unset.
                if (nextAssign != null) {
                    request.isModify = "1";
                    request.nextTaskId = nextAssign.nextExecutorName;
                    request.nextUser = nextAssign.nextExecutorId;
                }

                ExpenseProtobufNet.submitOpinion(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        if (info.error) {
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            // The finished item is recorded through CompleteEventStore using the
                            // Context passed into this method, before the local row is touched.
                            CompleteEventStore.recordExpensesEvent(context, serverId);
                            LastUpdateResponse response = ((LastUpdateResponse) info.data);  //servertime
                            // The reply's lastUpdateTime is handed over so the claim can leave the
                            // local pending-approval rows straight away, without waiting for the
                            // next sync.
                            updateLocalApprovalResult(response, serverId);
                            logEnd("ExpenseService", "agree", serverId);
                            callback.onSuccess(serverId, null);
                        }
                    }
                });
            }
        };

        runAsync(runnable, callback);
    }

    /**
     * Looks the claim up by server id and, if a row exists, deletes its expenseType 10 row. A
     * missing row does nothing. SQL errors are only printed, so the caller's success callback
     * still runs.
     */
    private static void updateLocalApprovalResult(LastUpdateResponse response, String serverId) {
        try {
            Expense expense = ExpenseDaoImpl.getExpenseDao().queryByServerId(serverId);
            if (expense != null) {
                expense.lastApprovalTime = response.lastUpdateTime;
                ExpenseDaoImpl.getExpenseDao().deleteByServerId(serverId, 10);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按id拒绝报销
     */
    public static void rejectExpense(Context context, final String serverId, final String cid, final String reason, ResultCallback<String> callback) {
        logStart("ExpenseService", "reject", "serverId=" + serverId + ", cid=" + cid + ", reason=" + reason);
        if (null == serverId) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TaskOpinionRequest request = new TaskOpinionRequest();
                request.opinion = "reject";
                request.reason = reason;
                // Rejection also sends cid, which agreeExpense never sets, and it never sends a
                // next-step assignment.
                request.cid = cid;
                request.processInstId = serverId;

                ExpenseProtobufNet.submitOpinion(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        if (info.error) {
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            CompleteEventStore.recordExpensesEvent(context, serverId);

                            LastUpdateResponse response = ((LastUpdateResponse) info.data);  //servertime
                            updateLocalApprovalResult(response, serverId);

                            logEnd("ExpenseService", "reject", serverId);
                            callback.onSuccess(serverId, null);
                        }
                    }
                });
            }
        };

        runAsync(runnable, callback);
    }

    /**
     * 我发起的进行中报销数量<br/>
     * <br/>
     * 不触发同步
     */
    public static int getCountOfSelfUndo() {
        // Reads only the local table and never syncs. An SQL error is logged and yields 0, which
        // looks the same as having no claims.
        logStart("ExpenseService", "getCountOfSelfUndo", "");
        int count = 0;
        try {
            // The DAO returns a long, which is narrowed to int here.
            count = (int) ExpenseDaoImpl.getExpenseDao().queryMyCreateProcessingNum();
        } catch (SQLException e) {
            logError("ExpenseService", "getCountOfSelfUndo", "ExpenseDaoImpl.getExpenseDao().queryMyCreateProcessingNum", e);
        }

        return count;
    }

    /**
     * 其他人待审批的报销审批数量<br/>
     * <br/>
     * 不触发同步
     */
    public static int getCountOfOtherTodo() {
        logStart("ExpenseService", "getCountOfOtherTodo", "");

        int count = 0;
        try {
            // Uses the same local-only counting as getCountOfSelfUndo, but over the
            // pending-approval query. An SQL error also gives 0.
            count = (int) ExpenseDaoImpl.getExpenseDao().queryMyApprovalWaitingNum();
        } catch (SQLException e) {
            logError("ExpenseService", "getCountOfOtherTodo", "ExpenseDaoImpl.getExpenseDao().queryMyApprovalWaitingNum", e);
        }

        return count;
    }

    /**
     * 应付/应返款数量<br/>
     * <br/>
     * 不触发同步
     */
    public static int getCountOfShouldPay() {
        logStart("ExpenseService", "getCountOfShouldPay", "");

        int count = 0;
        // Unlike the two counts above, this one comes from the cached server counts in
        // reimReordCountSync, not from a table query. It stays 0 until that cache holds a value.
        ReimReordCount reimReordCount = ExpenseService.reimReordCountSync.get();
        if (reimReordCount != null) {
            count = reimReordCount.payCount;
        }

        return count;
    }

    /**
     * 本地获取我的报销数据
     */
    public static OnReturnResultWithCode<ExpenseLineVo> getSelfExpenseLineLocal(long prevTime, long reqCreateTime, int lastExpenseStatus, int count) {
        // Paging uses prevTime as the cursor, and prevTime of 0 or less means the first page. That
        // page also gets every in-progress claim, unpaged, so it can exceed count.
        logStart("ExpenseService", "getSelfExpenseLineLocal", "prevTime=" + prevTime + "reqCreateTime=" + reqCreateTime + ", lastExpenseStatus=" + lastExpenseStatus + ", count=" + count);
        OnReturnResultWithCode<ExpenseLineVo> result = new OnReturnResultWithCode<ExpenseLineVo>();
        try {
            List<Expense> expenses = new ArrayList<Expense>();

            //如果是第一页, 获取进行中列表
            if (prevTime <= 0) {
                // In-progress claims are added in full and only on the first page. Later pages
                // carry finished claims only.
                expenses.addAll(ExpenseDaoImpl.getExpenseDao().queryMyCreateProcessing());
            }

            //获取已完成列表
            expenses.addAll(ExpenseDaoImpl.getExpenseDao().queryMyCreateFinish(prevTime, reqCreateTime, lastExpenseStatus, count));

            result.dataList = ExpenseLineVo.ExpenseLineFactory.fromExpenses(expenses);
            // Sorting after the merge puts in-progress and finished rows into the single order
            // defined by StatusPriorityComparator.
            Collections.sort(result.dataList, new ExpenseLineVo.ExpenseLineComparators.StatusPriorityComparator());
            logEnd("ExpenseService", "getSelfExpenseLineLocal", result);
        } catch (SQLException e) {
            logError("ExpenseService", "getSelfExpenseLineLocal", "ExpenseDaoImpl.getExpenseDao().queryMyCreateFinish", e);
            // On an SQL error, dataList is not set and the result carries the SQL-exception mark
            // instead.
            CallbackUtils.markSqlException(result);
        }

        return result;
    }

    /**
     * 网络获取并保存我的报销信息
     */
    public static OnReturnResultWithCode<ExpenseLineVo> getSelfExpenseLineNet(final long prevTime, final long reqCreateTime, final int lastExpenseStatus, int count) {
        // Refreshes the self list from the server and then always answers from the local store.
        // The returned object is the same one the callback fills with getSelfExpenseLineLocal's
        // outcome.
        logStart("ExpenseService", "getSelfExpenseLineNet", "prevTime=" + prevTime + "reqCreateTime=" + reqCreateTime + ", lastExpenseStatus=" + lastExpenseStatus + ", count=" + count);

        //第一页固定取十条数据
        if (prevTime <= 0) {
            // The first page always asks for 10 rows, whatever the caller passed. For example,
            // prevTime 0 with count 20 becomes 10 for both the request and the local re-read.
            count = 10;
        }

        //静默同步
        final OnReturnResultWithCode<ExpenseLineVo> result = new OnReturnResultWithCode<ExpenseLineVo>();
        // count is copied into a final local after the override because the anonymous callback
        // needs an effectively final value.
        final int limit = count;
        ExpenseProtobufNet.getReimProcessRecord(buildGetSelfReimProcessRecordReq(prevTime, reqCreateTime, lastExpenseStatus, count), new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                //失败即使有数据也读取本地数据
                if (!info.error) {
                    try {
                        // expenseType 0 ties both the saved rows and the stored global version to
                        // the self list. An SQL failure while storing is only logged.
                        handleGetReimProcessRecord(info, 0);
                    } catch (SQLException e) {
                        logError("ExpenseService", "getSelfExpenseLineNet", "handleGetReimProcessRecord", e);
                    }
                }

                // The local read uses the same cursor and limit as the request, so the reply's
                // rows are read back in the same page shape.
                OnReturnResultWithCode<ExpenseLineVo> ret = getSelfExpenseLineLocal(prevTime, reqCreateTime, lastExpenseStatus, limit);

                result.error = ret.error;
                result.errorCode = ret.errorCode;
                result.dataList = ret.dataList;
            }
        });

        logEnd("ExpenseService", "getSelfExpenseLineNet", result);
        return result;
    }

    @NonNull
    public static List<Expense> handleGetReimProcessRecord(Callback.CallbackInfo<?> input, int expenseType) throws SQLException {
        ReimburseSyncResponse response = (ReimburseSyncResponse) input.data;
        final List<ReimProcessJson> reimburses = response.reimburseList;
        // Only expenseType 0 and 10 keep a version. For 20, saveGlobalVersion ignores the value.
        saveGlobalVersion(expenseType, response.globalVersion); //报销的全局版本号
        if (CollectionUtils.isNotEmpty(response.delReimburseIds)) {
            //有需要删除的数据.
            ExpenseDaoImpl.getExpenseDao().batchDelete(response.delReimburseIds, expenseType);
        }
        //批量存储
        List<Expense> expenses = ExpenseConverter.toExpenses(reimburses);
        // Contacts for every creator and current executor are loaded before the batch save.
        ensureContactsLoaded(expenses);
        // The first argument is null here, which is the opposite of the single-expense saves
        // elsewhere in this class, where the list argument is null.
        ExpenseDaoImpl.getExpenseDao().save(null, expenses, expenseType);
        return expenses;
    }

    public static OnReturnResultWithCode<ExpenseDelLineVo> getExpenseDeletedNet(long reqTime, int limit) {
        // Fetches deleted claims from the server and stores nothing locally. The returned object
        // is the one the callback fills.
        final OnReturnResultWithCode<ExpenseDelLineVo> result = new OnReturnResultWithCode<ExpenseDelLineVo>();

        TimeLimitRequest request = new TimeLimitRequest();
        // reqTime is sent only when positive; 0 or a negative value leaves it out of the request.
        if (reqTime > 0) {
            request.reqTime = reqTime;
        }
        request.limit = limit;

        ExpenseProtobufNet.getDelReimList(request, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    DeleteProcessResponse deleteProcessResponse = (DeleteProcessResponse) info.data;
                    // When the reply has no data block, the result has neither a list nor an error
                    // set.
                    if (deleteProcessResponse.data != null) {
                        List<ExpenseDelLineVo> expenseDelLineVos = ExpenseConverter.toExpenseDelLines(deleteProcessResponse.data.delProcessList);
                        // The server's total goes into result.code, while the converted rows go
                        // into dataList.
                        int code = deleteProcessResponse.data.total;
                        result.dataList = expenseDelLineVos;
                        result.code = code;
                    }
                }
            }
        });

        logEnd("ExpenseService", "getExpenseDeletedNet", result);

        return result;
    }

    public static void recoverDelExpenseNet(final long serverId, final ResultCallback<Long> callback) {
        // Restores a deleted claim through BackgroundTask rather than runAsync, and answers
        // through callback.deliver rather than onSuccess.
        logStart("ExpenseService", "recoverDelExpenseNet", "serverId=" + serverId);

        new BackgroundTask() {
            @Override
            public void run() {
                //还原报销请求的参数
                ProcessInstIdRequest request = new ProcessInstIdRequest();
                // The long id is sent as its decimal string; for example, 123 becomes "123".
                request.processInstId = serverId + "";

                ExpenseProtobufNet.recoverReim(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        // A new CallbackInfo of Long is built because the reply's payload type
                        // differs from the Long id the caller expects. On success, data is the
                        // serverId that was passed in.
                        Callback.CallbackInfo<Long> callbackInfo = new Callback.CallbackInfo<Long>();
                        if (info.error) {
                            callbackInfo.error = info.error;
                            callbackInfo.errorCode = info.errorCode;
                        } else {
                            callbackInfo.data = serverId;
                        }

                        logEnd("ExpenseService", "recoverDelExpenseNet", "");
                        callback.deliver(callbackInfo);
                    }
                });
            }
        }.execute();
    }


    /** The claims waiting for the current user, read from the local store, for the untreated-events list. */
    public static class UntreatedExpenses {
        /** Null when the local read failed. */
        public List<ExpenseLineVo> lines;
    }

    public static UntreatedExpenses queryUntreated() {
        // Reads only the local store and starts no sync. lines takes getToDoingExpenseLineLocal's
        // dataList as is, and that method's error code is not carried over.
        UntreatedExpenses result = new UntreatedExpenses();
        result.lines = getToDoingExpenseLineLocal().dataList;
        return result;
    }

    /**
     * 本地获取待审批的报销审批数据
     */
    public static OnReturnResultWithCode<ExpenseLineVo> getToDoingExpenseLineLocal() {
        // Reads every pending-approval claim from the local store, with no paging and no sync.
        logStart("ExpenseService", "getToDoingExpenseLineLocal", "");
        OnReturnResultWithCode<ExpenseLineVo> result = new OnReturnResultWithCode<ExpenseLineVo>();
        try {
            result.dataList = ExpenseLineVo.ExpenseLineFactory.fromExpenses(ExpenseDaoImpl.getExpenseDao().queryMyApprovalWaiting());
            // Pending approvals are ordered by TimeComparator, unlike the self list's
            // status-priority order.
            Collections.sort(result.dataList, new ExpenseLineVo.ExpenseLineComparators.TimeComparator());
            logEnd("ExpenseService", "getToDoingExpenseLineLocal", result);
        } catch (SQLException e) {
            logError("ExpenseService", "getToDoingExpenseLineLocal", "ExpenseDaoImpl.getExpenseDao().queryMyApprovalWaiting", e);
            // On an SQL error, dataList stays unset and the result carries the SQL-exception mark.
            CallbackUtils.markSqlException(result);
        }
        logEnd("ExpenseService", "getToDoingExpenseLineLocal", result);
        return result;
    }

    public static OnReturnResultWithCode<ExpenseLineVo> getToDoingExpenseLineNet() {
        // Uses the same refresh-then-read pattern as getSelfExpenseLineNet. It sends a type 21
        // request with every local pending version, stores the reply under expenseType 10, and
        // then answers from getToDoingExpenseLineLocal.
        logStart("ExpenseService", "getToDoingExpenseLineNet", "");

        //静默同步
        final OnReturnResultWithCode<ExpenseLineVo> result = new OnReturnResultWithCode<ExpenseLineVo>();
        ExpenseProtobufNet.getReimProcessRecord(buildGetToDoingReimProcessRecordReq(), new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                //失败即使有数据也读取本地数据
                if (!info.error) {
                    try {
                        handleGetReimProcessRecord(info, 10);
                    } catch (SQLException e) {
                        logError("ExpenseService", "getToDoingExpenseLineNet", "handleGetReimProcessRecord", e);
                    }
                }

                OnReturnResultWithCode<ExpenseLineVo> ret = getToDoingExpenseLineLocal();
                result.error = ret.error;
                result.errorCode = ret.errorCode;
                result.dataList = ret.dataList;
            }
        });

        logEnd("ExpenseService", "getToDoingExpenseLineNet", result);

        return result;
    }

    public static OnReturnResultWithCode<ExpenseLineVo> getToDoneExpenseLine(long prevTime, long reqCreateTime, int lastExpenseStatus, int count, ExpenseQueryFilter filter) {
        // The processed list is built from the reply itself, not from a local re-read, and it has
        // no local fallback. A network error sets the error code and leaves dataList unset.
        logStart("ExpenseService", "getToDoneExpenseLine", "prevTime=" + prevTime + "reqCreateTime=" + reqCreateTime + ", lastExpenseStatus=" + lastExpenseStatus + ", count=" + count + ", filter=" + filter);

        final OnReturnResultWithCode<ExpenseLineVo> result = new OnReturnResultWithCode<ExpenseLineVo>();
        ExpenseProtobufNet.getReimProcessRecord(buildGetToDoneReimProcessRecordReq(prevTime, reqCreateTime, lastExpenseStatus, count, filter), new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    List<Expense> expenses = null;
                    try {
                        // Rows are saved under expenseType 10, like the pending list. If storing
                        // throws, expenses stays null and null is handed to fromExpenses.
                        expenses = handleGetReimProcessRecord(info, 10);

                    } catch (SQLException e) {
                        logError("ExpenseService", "getToDoneExpenseLine", "handleGetReimProcessRecord", e);
                    }
                    // No sort is applied here; the rows keep the order the reply listed them in.
                    result.dataList = ExpenseLineVo.ExpenseLineFactory.fromExpenses(expenses);
                }
            }
        });

        logEnd("ExpenseService", "getToDoneExpenseLine", result);
        return result;
    }

    public static OnReturnResultWithCode<ExpenseLineVo> getPayExpenseLine(long prevTime, long reqCreateTime, int lastExpenseStatus, int count, ExpenseQueryFilter filter) {
        // Works like getToDoneExpenseLine but with a pay-type request, expenseType 20 and a sort
        // after conversion. A network error again leaves only the error code.
        logStart("ExpenseService", "getPayExpenseLine", "prevTime=" + prevTime + "reqCreateTime=" + reqCreateTime + ", lastExpenseStatus=" + lastExpenseStatus + ", count=" + count + ", filter=" + filter);

        final OnReturnResultWithCode<ExpenseLineVo> result = new OnReturnResultWithCode<ExpenseLineVo>();
        ExpenseProtobufNet.getReimProcessRecord(buildGetPayReimProcessRecordReq(prevTime, reqCreateTime, lastExpenseStatus, count, filter), new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    List<Expense> expenses = null;
                    try {
                        // expenseType 20 stores the rows, but saveGlobalVersion ignores 20, so the
                        // pay list keeps no global version.
                        expenses = handleGetReimProcessRecord(info, 20);
                    } catch (SQLException e) {
                        logError("ExpenseService", "getPayExpenseLine", "handleGetReimProcessRecord", e);
                    }
                    result.dataList = ExpenseLineVo.ExpenseLineFactory.fromExpenses(expenses);
                    // Rows are ordered by StatusTimeComparator after conversion.
                    Collections.sort(result.dataList, new ExpenseLineVo.ExpenseLineComparators.StatusTimeComparator());
                }
            }
        });

        logEnd("ExpenseService", "getPayExpenseLine", result);
        return result;
    }

    public static OnReturnResultWithCode<ExpenseDetailVo> getExpenseDetail(String processInstId) {
        // Fetches the detail of a live claim; the type field stays unset.
        return getExpenseDetail(processInstId, false);
    }

    /**
     * 获得报销详情
     */
    public static OnReturnResultWithCode<ExpenseDetailVo> getExpenseDetail(String processInstId, boolean isDelete) {
        // Fetches a claim's detail from the server and returns the object the callback fills. A
        // null id is marked invalid and returned before any request is made.
        logStart("ExpenseService", "getExpenseDetail", "processInstId=" + processInstId);
        final OnReturnResultWithCode<ExpenseDetailVo> result = new OnReturnResultWithCode<ExpenseDetailVo>();

        if (null == processInstId) {
            CallbackUtils.markInvalid(result);
            logEnd("ExpenseService", "getExpenseDetail", result);
            return result;
        }

        //获取请求参数
        ProcessTypeRequest request = new ProcessTypeRequest();
        request.processInstId = processInstId;
        // isDelete adds type "del" to the request. The recover and deleted-list flows deal with
        // claims in that state.
        if(isDelete){
            request.type = "del";
        }

        ExpenseProtobufNet.getReimProcessDetail(request, new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> input) {
                if (input.error) {
                    CallbackUtils.setError(result, input.errorCode);
                } else {
                    ProcessDetailResponse detailResponse = (ProcessDetailResponse) input.data;
                    ExpenseDetailVo expenseDetailVo = ExpenseDetailVo.ExpenseDetailConverter.fromResponse(detailResponse);
                    // The approval history, current step, activity extensions and the detail
                    // object itself go into one raw list, so VoHelper.fillContacts can fill
                    // contacts across these mixed types in a single call.
                    if (expenseDetailVo != null) {
                        List voList = new ArrayList();
                        //审批历史
                        if (expenseDetailVo.approvalHistory != null) {
                            voList.addAll(expenseDetailVo.approvalHistory);
                        }
                        //当前审批
                        if (expenseDetailVo.currentApproval != null) {
                            voList.add(expenseDetailVo.currentApproval);
                        }

                        //补充回复
                        if (expenseDetailVo.activityExts != null) {
                            voList.addAll(expenseDetailVo.activityExts);
                        }

                        voList.add(expenseDetailVo);
                        VoHelper.fillContacts(voList);

                        //填充申请人
                        if (expenseDetailVo.applicantId > 0) {
                            Set<Long> userIds = new HashSet<Long>();
                            userIds.add(expenseDetailVo.applicantId);
                            ContactService.loadContacts(userIds);
                            try {
                                expenseDetailVo.applicant = ContactDaoImpl.INSTANCE.getContact(expenseDetailVo.applicantId);
                            } catch (SQLException e) {
                                AppLogger.error("[getExpenseDetail] ContactDaoImpl.INSTANCE.queryContactByServerId异常", e);
                            }
                        }
                    }
                    // data is assigned even when the converter returned null, so a successful call
                    // can carry a null detail without any error set.
                    result.data = expenseDetailVo;
                }
            }
        });

        logEnd("ExpenseService", "getExpenseDetail", result);
        return result;
    }

    /**
     * 格式化网络请求数据的返回数据条件
     * */
    @NonNull
    public static ReimburseQueryRequest buildGetSelfReimProcessRecordReq(long prevTime, long reqCreateTime, int lastExpenseStatus, int count) {
        // Builds the self-list query: the paging cursor, type 1, count as limit, and the process
        // id and version of each local claim on the requested page.
        ReimburseQueryRequest request = buildReimProcessRecordReq(prevTime, reqCreateTime, lastExpenseStatus);

        //固定信息
        request.type = 1;
        request.limit = count;

        //自己的进行中需要从本地拼装
        if (prevTime <= 0) {
            // Only the first page sends the global version, because applyGlobalVersion is called
            // only when prevTime is 0 or less.
            applyGlobalVersion(request);
        }
        ArrayList<ReimburseQueryRequest.ProcessInstVersion> versions = new ArrayList<ReimburseQueryRequest.ProcessInstVersion>();
        try {
            List<Expense> expenses = new ArrayList<Expense>();

            //如果是第一页, 获取进行中列表
            if (prevTime <= 0) {
                expenses.addAll(ExpenseDaoImpl.getExpenseDao().queryMyCreateProcessing());
            }

            //完成列表直接数据库过滤
            expenses.addAll(ExpenseDaoImpl.getExpenseDao().queryMyCreateFinish(prevTime, reqCreateTime, lastExpenseStatus, count));

            for (Expense expense : expenses) {
                ReimburseQueryRequest.ProcessInstVersion version = new ReimburseQueryRequest.ProcessInstVersion();
                version.processInstId = expense.serverId;
                version.version = expense.version;
                versions.add(version);
            }
        } catch (SQLException e) {
            // The version loop runs only after both queries succeed. An SQL error therefore sends
            // the request with an empty version list.
            ExpenseService.logError("ExpenseService", "buildGetSelfReimProcessRecordReq", "ExpenseDaoImpl.getExpenseDao().queryMyCreateProcessing or queryMyCreateFinish", e);
        }

        request.processInstVersionList = versions;
        return request;
    }

    @NonNull
    public static ReimburseQueryRequest buildGetToDoingReimProcessRecordReq() {
        // Does not use buildReimProcessRecordReq, so the pending-approval query carries no cursor;
        // requestMethod is set here instead.
        ReimburseQueryRequest request = new ReimburseQueryRequest();
        request.requestMethod = "getReimProcessRecord";

        //固定信息
        request.type = 21;
        // A limit of 10000 asks for the whole pending list in one reply, which matches the unpaged
        // local query it is compared against.
        request.limit = 10000;

        // 待办审批自己从本地获取所有已有的版本号，server返回有更新的系列数据
        applyGlobalVersion(request);
        ArrayList<ReimburseQueryRequest.ProcessInstVersion> versions = new ArrayList<ReimburseQueryRequest.ProcessInstVersion>();
        try {
            //获取待审批列表
            List<Expense> expenses = ExpenseDaoImpl.getExpenseDao().queryMyApprovalWaiting();

            for (Expense expense : expenses) {
                ReimburseQueryRequest.ProcessInstVersion version = new ReimburseQueryRequest.ProcessInstVersion();
                version.processInstId = expense.serverId;
                version.version = expense.version;
                versions.add(version);
            }
        } catch (SQLException e) {
            // As in the self-list builder, a failed query sends the request with an empty version
            // list.
            ExpenseService.logError("ExpenseService", "buildGetToDoingReimProcessRecordReq", "ExpenseDaoImpl.getExpenseDao().queryMyCreateProcessing or queryMyCreateFinish", e);
        }

        request.processInstVersionList = versions;
        return request;
    }

    @NonNull
    public static ReimburseQueryRequest buildGetToDoneReimProcessRecordReq(long prevTime, long reqCreateTime, int lastExpenseStatus, int count, ExpenseQueryFilter filter) {
        // The processed list sends no local versions, so the server answers the cursor and filter
        // alone.
        ReimburseQueryRequest request = buildReimProcessRecordReq(prevTime, reqCreateTime, lastExpenseStatus);

        //固定信息
        request.type = 27;
        request.limit = count;
        
        // A null filter keeps type 27 and sends only the cursor and limit. Each filter part
        // applies only when its "all" flag is false.
        if(filter != null){
            if(!filter.allTime){
                request.startTime = filter.startTime;
                request.endTime = filter.endTime;
            }
            if(!filter.allStatus){
                // Status is mapped to a request type: 12 gives 22, 30 gives 24, 40 gives 25 and 0
                // gives 23. Any other status keeps 27; for example, status 40 with allStatus false
                // sends type 25.
                if(filter.status == 12){
                    request.type = 22;
                }else if(filter.status == 30){
                    request.type = 24;
                }else if(filter.status == 40){
                    request.type = 25;
                }else if(filter.status == 0){
                    request.type = 23;
                }
            }
            if(!filter.allPersons){
                request.serachPid = filter.targetPersonId;
            }
        }

        return request;
    }

    @NonNull
    public static ReimburseQueryRequest buildGetPayReimProcessRecordReq(long prevTime, long reqCreateTime, int lastExpenseStatus, int count, ExpenseQueryFilter filter) {
        // Uses the same cursor and filter handling as the processed list, but starts from type 3
        // and maps fewer statuses.
        ReimburseQueryRequest request = buildReimProcessRecordReq(prevTime, reqCreateTime, lastExpenseStatus);

        //固定信息
        request.type = 3;
        request.limit = count;
        if(filter != null){
            if(!filter.allTime){
                request.startTime = filter.startTime;
                request.endTime = filter.endTime;
            }
            if(!filter.allStatus){
                // Only two statuses change the type: 30 gives 31 and 40 gives 32. Any other status
                // keeps 3.
                if(filter.status == 30){
                    request.type = 31;
                }else if(filter.status == 40){
                    request.type = 32;
                }
            }
            if(!filter.allPersons){
                request.serachPid = filter.targetPersonId;
            }
        }

        return request;
    }


    public static OnReturnResultWithCode<Long> getGroupId(String processInstId) {
        // Asks the server for the ptlMessageId tied to the process and returns it in data, without
        // storing it. updateGroupId is the local write.
        final OnReturnResultWithCode<Long> result = new OnReturnResultWithCode<Long>();

        ProcessInstRequest request = new ProcessInstRequest();
        request.processInstId = processInstId;
        ExpenseProtobufNet.getPtlMessage(request, new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> data) {
                if (data.error) {
                    CallbackUtils.setError(result, data.errorCode);
                } else {
                    MessageIdResponse response = (MessageIdResponse) data.data;
                    result.data = response.ptlMessageId;
                }
            }
        });


        logEnd("ExpenseService", "getGroupId", result);
        return result;
    }

    /**
     * Writes the group id onto the local row for this process. An SQL error is only logged.
     */
    public static void updateGroupId(String processInstId, long groupId) {
        try {
            ExpenseDaoImpl.getExpenseDao().updateGid(processInstId, groupId);
        } catch (SQLException e) {
            logError("ExpenseService", "updateGgroupId", "ExpenseDaoImpl.getExpenseDao().updateGid", e);
        }
    }

    /**
     * 更改出纳人员
     */
    public static void updateCashier(final long newCahierId, final String processInstId, ResultCallback<Void> callback) {
        // Replaces the cashier through the server. On success, the ApprovalService sync runs and
        // the callback gets a null result, since the reply carries nothing the caller needs.
        logStart("ExpenseService", "updateCashier", "newCahierId=" + newCahierId + "serverId=" + processInstId);
        if (null == processInstId) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UpdateCashierRequest request = new UpdateCashierRequest();
                request.processInstId = processInstId;
                request.updateCashierId = newCahierId;

                ExpenseProtobufNet.updateCashier(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        if (result.error) {
                            CallbackUtils.errorCallback(callback, result.errorCode);
                        } else {
                            // The sync runs before the success callback is called.
                            ApprovalService.syncTask.sync(null); //同步自由报销审批流
                            logEnd("ExpenseService", "updateCashier", processInstId);
                            callback.onSuccess(null, null);
                        }
                    }
                });

            }
        };

        runAsync(runnable, callback);
    }

    /**
     * 更改下一步执行人操作
     */
    public static void updateApprove(final long newApproveId, final String processInstId, ResultCallback<Void> callback) {
        // Follows the same pattern as updateCashier: it sends the new approver id and, on success,
        // syncs ApprovalService before reporting a null result.
        logStart("ExpenseService", "updateApprove", "newApproveId=" + newApproveId + "serverId=" + processInstId);
        if (null == processInstId) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ApproveRequest request = new ApproveRequest();
                request.processInstId = processInstId;
                request.approveId = newApproveId;

                ExpenseProtobufNet.updateApprove(request, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        if (result.error) {
                            CallbackUtils.errorCallback(callback, result.errorCode);
                        } else {
                            ApprovalService.syncTask.sync(null); //同步自由报销审批流
                            logEnd("ExpenseService", "updateApprove", processInstId);
                            callback.onSuccess(null, null);
                        }
                    }
                });

            }
        };

        runAsync(runnable, callback);
    }

    /**
     * Collects distinct creator ids and positive executor ids in a set and loads them in one call.
     * A null or empty list does nothing, and a non-numeric createdBy makes Long.valueOf throw
     * NumberFormatException.
     */
    private static void ensureContactsLoaded(List<Expense> expenses) {
        if (CollectionUtils.isNotEmpty(expenses)) {
            Set<Long> uids = new HashSet<Long>();
            for (Expense expense : expenses) {
                if (!TextUtils.isEmpty(expense.createdBy)) {
                    uids.add(Long.valueOf(expense.createdBy));
                }
                if (expense.executePerson > 0) {
                    uids.add(expense.executePerson);
                }
            }

            ContactService.loadContacts(uids);
        }
    }

    /**
     * Holds the cursor part shared by the self, processed and pay queries. reqTime and
     * reqSubmitTime are set only when positive.
     */
    private static ReimburseQueryRequest buildReimProcessRecordReq(long prevTime, long reqCreateTime, int lastExpenseStatus) {
        ReimburseQueryRequest request = new ReimburseQueryRequest();
        request.requestMethod = "getReimProcessRecord";

        //上页最后一条的时间
        if(prevTime>0) {
            request.reqTime = prevTime;
        }

        //上页最后一条报销时间
        if(reqCreateTime>0){
            request.reqSubmitTime = reqCreateTime;
        }
        
        //服务器请求的status要做转换
        if(lastExpenseStatus == 0) {
            request.reqStatus = 0;
        } else if (lastExpenseStatus == 12) {
            request.reqStatus = 1;
        } else if(lastExpenseStatus == 30) {
            request.reqStatus = 3;
        } else if(lastExpenseStatus == 40) {
            request.reqStatus = 4;
        }
        return request;
    }

    private static void applyGlobalVersion(ReimburseQueryRequest request) {
        // type is boxed, so both a null request and a null type end the method without touching
        // anything.
        if (request == null || request.type == null) {
            return;
        }

        // Only types 1 and 21 carry a global version. The in-memory value is loaded when it is 0,
        // and a loaded value that is still 0 adds no globalVersion to the request.
        if (request.type == 1) {
            if (selfVersion == 0) {
                // A stored version of 0, or none at all, leaves selfVersion at 0, so the
                // configuration is read again on the next type 1 request.
                selfVersion = loadGlobalVersion(ConfigureModule.EXPENSE_GLOBAL_VERSION_SELF);
            }
            if (selfVersion != 0) {
                request.globalVersion = selfVersion;
            }
        } else if (request.type == 21) {
            if (approvalVersion == 0) {
                approvalVersion = loadGlobalVersion(ConfigureModule.EXPENSE_GLOBAL_VERSION_APPROVAL_ING);
            }
            if (approvalVersion != 0) {
                request.globalVersion = approvalVersion;
            }
        }
    }

    /**
     * A reply without a version keeps the previous value. Only expenseType 0 and 10 are stored,
     * and each updates its in-memory field and then the persisted copy.
     */
    private static void saveGlobalVersion(int expenseType, Integer version) {
        if (version == null) {
            return ;
        }
        if (expenseType == 0) {
            selfVersion = version;
            saveGlobalVersionConfig(ConfigureModule.EXPENSE_GLOBAL_VERSION_SELF, selfVersion);
        } else if (expenseType == 10) {
            approvalVersion = version;
            saveGlobalVersionConfig(ConfigureModule.EXPENSE_GLOBAL_VERSION_APPROVAL_ING, approvalVersion);
        }
    }

    /**
     * Returns 0 when no configuration is stored, and applyGlobalVersion treats 0 as having no
     * version to send.
     */
    private static int loadGlobalVersion(ConfigureModule configModule) {
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(configModule, null);
        if (configure != null) {
            return configure.getVersion();
        }
        return 0;
    }

    /**
     * A failed write is only logged, and the in-memory version that was already updated is kept.
     */
    private static void saveGlobalVersionConfig(ConfigureModule configModule, int version) {
        try {
            PersonalConfigureService.saveConfigureVersion(configModule, null, null, version);
        } catch (Exception e) {
            AppLogger.logException("ExpenseService", e);
        }
    }

    /**
     * Caches the submit, approve and pay counts, each with its own version. sendRequest sends the
     * cached versions, and handleResponse merges the reply into the cached object.
     */
    public static PersonalConfigCache<ReimReordCount> reimReordCountSync = new PersonalConfigCache<ReimReordCount>("ExpenseService", ConfigureModule.REIM_REORD_COUNT,
            "sync_reim_reord_count_failed", ReimReordCount.class, false) {
        @Override
        public Message buildMessage() {
            return null;
        }


        @Override
        protected void sendRequest(Callback callback) {
            // The request is rebuilt on every send, so it always carries the versions held at that
            // moment.
            LocalVersionRequest request = buildGetReimReordCountReq();
            ExpenseProtobufNet.getReimReordCount(request, callback);
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> input, Callback callback) {
            if (!input.error) {
                CountsResponse response = (CountsResponse) input.data;
                // The merge starts from the cached object, so a count missing from the reply keeps
                // its old value and version. A new object is made only when nothing is cached yet.
                ReimReordCount reimReordCount = get();
                if (reimReordCount == null) {
                    reimReordCount = new ReimReordCount();
                }

                if (response.submitCount != null) {
                    reimReordCount.submitCount = response.submitCount.value;
                    reimReordCount.submitVersion = response.submitCount.version;
                }
                if (response.approveCount != null) {
                    reimReordCount.approveCount = response.approveCount.value;
                    reimReordCount.approveVersion = response.approveCount.version;
                }
                if (response.payCount != null) {
                    reimReordCount.payCount = response.payCount.value;
                    reimReordCount.payVersion = response.payCount.version;
                }

                // Passes the same -1 that cashierSync and changeLocalCashierState pass.
                callbackResult(callback, reimReordCount, null, Integer.valueOf(-1));
            } else {
                // On error the cached counts are left as they were, and only the error code is
                // passed on.
                callbackError(callback, input.errorCode);
            }
        }
    };

    /**
     * Sends each count's version, not its value. With nothing cached, localVersion is left out of
     * the request.
     */
    public static LocalVersionRequest buildGetReimReordCountReq() {
        LocalVersionRequest request = new LocalVersionRequest();
        ReimReordCount reimReordCount = reimReordCountSync.get();
        if (reimReordCount != null) {
            LocalVersionRequest.LocalCounts counts = new LocalVersionRequest.LocalCounts();
            // Each LocalCounts field is filled from the matching version field; for example,
            // approveCount is set from approveVersion.
            counts.approveCount = reimReordCount.approveVersion;
            counts.submitCount = reimReordCount.submitVersion;
            counts.payCount = reimReordCount.payVersion;
            request.localVersion = counts;
        }
        request.requestMethod = "getReimReordCount";
        return request;
    }

    /**
     * Caches whether the current user is a cashier.
     */
    public static PersonalConfigCache<Boolean> cashierSync = new PersonalConfigCache<Boolean>("ExpenseService", ConfigureModule.IS_CASHIER,
            "sync_is_cashier_failed", Boolean.class, false) {
        @Override
        public Message buildMessage() {
            return null;
        }


        @Override
        protected void sendRequest(Callback callback) {
            PidRequest request = buildCheckIsCashierReq();
            ExpenseProtobufNet.checkIsCashier(request, callback);
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> input, Callback callback) {
            if (!input.error) {
                CashierResponse response = (CashierResponse) input.data;
                // A non-null flag is posted on the default EventBus as a BoolParam before being
                // handed to callbackResult. A null flag is passed on without any post.
                Boolean isCashier = response.isCashier;
                if(isCashier != null){
                    EventBus.getDefault().post(new BoolParam(isCashier));
                }
                callbackResult(callback, isCashier, null, Integer.valueOf(-1));
            } else {
                callbackError(callback, input.errorCode);
            }
        }
    };

    public static PidRequest buildCheckIsCashierReq() {
        PidRequest request = new PidRequest();
        // The request identifies the user by ApplicationUtils.getServerId().
        request.pid = ApplicationUtils.getServerId();
        request.requestMethod = "checkIsCashier";
        return request;
    }

    public static void changeLocalCashierState(Boolean isCashier){
        // Writes the flag straight into cashierSync without a network call, using the same -1 that
        // handleResponse passes.
        logStart("ExpenseService", "changeLocalCashierState",isCashier+"");
        cashierSync.saveValue(isCashier, Integer.valueOf(-1));
    }

    public static OnReturnResultWithCode<Boolean> checkIsCashierLocal() {
        // Reads only the cached value and never starts a request.
        logStart("ExpenseService", "checkIsCashierLocal","");
        OnReturnResultWithCode<Boolean> result = new OnReturnResultWithCode<Boolean>();
        result.data = cashierSync.get();
        logEnd("ExpenseService", "checkIsCashierLocal", result);
        return result;
    }

    public static void syncAll() {
        // Creates a new ExpenseCountActivity and calls getStoredCount on it. No method of
        // ExpenseService itself is called here.
        ExpenseCountActivity activity = new ExpenseCountActivity();
        activity.getStoredCount();
    }
}
