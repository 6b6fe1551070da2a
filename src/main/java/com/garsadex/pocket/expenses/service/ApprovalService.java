/*
 * Manages expense approval steps, meaning who approves a reimbursement and which cashier pays it,
 * by calling ExpenseProtobufNet. It also keeps the current user's own step in a
 * PersonalConfigCache. Fetches, pushed JSON and admin edits all pass through syncTask. They are
 * compared or stored by version, so a step is replaced only when a newer version arrives or the
 * user's own step is set directly. List queries turn server responses into ApprovalStepVo lists.
 * Before that, they ask ContactService to load every person id involved. Create and delete run
 * inside runAsync and report through a ResultCallback.
 */
package com.garsadex.pocket.expenses.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigCache;
import com.garsadex.pocket.expenses.json.PidJson;
import com.garsadex.pocket.expenses.json.ReimApproveJson;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.request.PagedPidRequest;
import com.garsadex.pocket.expenses.net.request.ReimDefineIdsRequest;
import com.garsadex.pocket.expenses.net.request.ReimPidVersionRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseSubmitRequest;
import com.garsadex.pocket.expenses.net.response.ReimburseDetailResponse;
import com.garsadex.pocket.expenses.net.response.ReimDefineListResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseListResponse;
import com.garsadex.pocket.expenses.pojo.ApprovalStep;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApprovalService extends BaseService {

    // 同步配置
    public static PersonalConfigCache<ApprovalStep> syncTask = new PersonalConfigCache<ApprovalStep>("ApprovalService",
                                                                                                     ConfigureModule.EXPENSE_APPROVAL,
                                                                                                     "sync_expense_approval_failed",
                                                                                                     ApprovalStep.class,
                                                                                                     false) {

        @Override
        public Message buildMessage() {            
            // Messages are never built through this hook, because sendRequest builds a
            // ReimPidVersionRequest itself and passes it straight to getReimProcess.
            return null;
        }

        @Override
        protected void sendRequest(Callback callback) {
            AppLogger.info("CLASS_NAME", "同步报销步骤");
            ExpenseProtobufNet.getReimProcess(buildProcessRequest(), callback);
        }

        @Override
        protected <T> void handleResponse(CallbackInfo<T> info, Callback callback) {
            if (!info.error) {
                @SuppressWarnings("unchecked")
                ReimburseDetailResponse response = (ReimburseDetailResponse)info.data;
                // isCashier is optional in the response, so the local cashier state is touched
                // only when the server actually sent it.
                if (response.isCashier != null) {
                    ExpenseService.changeLocalCashierState(response.isCashier);
                }
                // The request is rebuilt here only to recover reimPid; it reads the current server
                // id, so it matches what sendRequest sent as long as the user has not changed
                // in between.
                ReimPidVersionRequest request = buildProcessRequest();
                AppLogger.info("CLASS_NAME", "同步报销步骤成功"+response.version);
                ApprovalStep step = null;
                // The response is converted only when its version is newer than the cached one.
                // Otherwise the cached step is reused, which may be null if nothing was stored.
                // prefetchStepContacts accepts null.
                if (isNewVersion(response.version)) {
                    step = ExpenseConverter.toApprovalStep(response, request.reimPid);
                } else {
                    step = (ApprovalStep)get();
                }
                prefetchStepContacts(step);
                // The server version is passed along with the step, so the cache records the
                // version that produced the result.
                callbackResult(callback, step, null, response.version);
            } else {
                AppLogger.info("CLASS_NAME", "同步报销步骤失败");
                callbackError(callback, info.errorCode);
            }
        }
    };

    /**
     * Asks for the current user's own process and sends the cached version with it. A negative
     * cached version leaves request.version unset. One example is the -1 that applyApprovalStep
     * passes to saveValue. For example, a cached version of 3 sends version=3, while -1 sends no
     * version at all.
     */
    public static ReimPidVersionRequest buildProcessRequest() {
        ReimPidVersionRequest request = new ReimPidVersionRequest();
        int version = syncTask.getVersion();
        if (version>=0)
            request.version = version;
        request.reimPid = ApplicationUtils.getServerId();
        request.requestMethod = "getReimProcess";
        return request;
    }

    /**
     * Precondition: a step must already be cached, because the result of get() is dereferenced
     * without a check. The step is saved back with the same version that was read, so only the
     * isDone flag changes.
     */
    public static void markStepPending() {
        ApprovalStep step = syncTask.get();
        step.isDone = false;
        int version = syncTask.getVersion();
        syncTask.saveValue(step, version);
    }

    /**
     * Accepts a step delivered as JSON rather than fetched. It does nothing when parsing yields
     * null or the version is not newer than the cached one. The owner pid is always the current
     * user's server id.
     */
    public static void saveStepFromJson(String json, Callback callback) {
        ReimburseDetailResponse response = GsonUtils.parseJson(json, ReimburseDetailResponse.class);
        if (response!=null && syncTask.isNewVersion(response.version)) {
            ApprovalStep step = ExpenseConverter.toApprovalStep(response, ApplicationUtils.getServerId());
            prefetchStepContacts(step);
            syncTask.saveValue(step, response.version);
            // The callback is optional. When it is given, it receives the step as data with no
            // error set.
            if (callback!=null) {
                CallbackInfo<ApprovalStep> info = new CallbackInfo<ApprovalStep>();
                info.data = step;
                callback.deliver(info);
            }
        }
    }

    /** 获取所有审批步骤 */
    public static OnReturnResultWithCode<ApprovalStepVo> getAllApprovalSteps() {
        // An empty PagedPidRequest is sent, so no pid, start or limit is set and the query is not
        // narrowed to one person. result is returned right after getAllReimProcess. It holds data
        // or an error only if the callback has already run by then.
        logStart("ApprovalService", "getAllApprovalStep", "");
        final OnReturnResultWithCode<ApprovalStepVo> result = new OnReturnResultWithCode<ApprovalStepVo>();
        ExpenseProtobufNet.getAllReimProcess(new PagedPidRequest(), new Callback() {
            @SuppressWarnings({
                               "rawtypes"
            })
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    ReimburseListResponse response = (ReimburseListResponse)info.data;
                    // Contacts are requested before the value objects are built, so the people
                    // named in the list can be looked up.
                    prefetchContacts(response);
                    result.dataList = ApprovalStepVo.ApprovalStepFactory.fromResponse(response);
                }
            }
        });
        logEnd("ApprovalService", "getAllApprovalStep", result);
        return result;
    }

    /**
     * Collects every owner pid, approver pid and cashier pid from the list into one set, so each
     * person is passed to loadContacts only once. An empty or null list loads nothing.
     */
    private static void prefetchContacts(ReimburseListResponse response) {
        if (CollectionUtils.isNotEmpty(response.reimBurseList)) {
            Set<Long> pids = new HashSet<Long>();
            for (ReimApproveJson json : response.reimBurseList) {
                // Entries with no owner pid and approvers with no pid are skipped. The cashier's
                // pid is added whenever a cashier object exists.
                if (json.pid != null) {
                    pids.add(json.pid);
                }
                if (CollectionUtils.isNotEmpty(json.approve)) {
                    for (PidJson pid : json.approve) {
                        if (pid.pid != null) {
                            pids.add(pid.pid);
                        }
                    }
                }
                if (json.cashier != null) {
                    pids.add(json.cashier.pid);
                }
            }
            ContactService.loadContacts(pids);
        }
    }

    /** 同事是否设置报销步骤 */
    public static boolean hasWorkmateApprovalStep() {
        logStart("ApprovalService", "isHasWorkmateApprovalStep", "");
        // A one-element array lets the anonymous callback set the flag, since a local boolean
        // captured by an inner class cannot be reassigned.
        final boolean[] found = new boolean[] {
            false
        };
        PagedPidRequest request = new PagedPidRequest();
        request.pid = ApplicationUtils.getServerId();
        request.start = 0;
        // Only existence matters, so one row starting at 0 is enough. Any non-empty list means a
        // step was found.
        request.limit = 1;
        ExpenseProtobufNet.getAllReimProcess(request, new Callback() {
            @SuppressWarnings("rawtypes")
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error) {
                    ReimburseListResponse response = (ReimburseListResponse)info.data;
                    if (CollectionUtils.isNotEmpty(response.reimBurseList))
                        found[0] = true;
                }
            }
        });
        // found[0] is false on an error and also when the callback has not run before this line.
        logEnd("ApprovalService", "isHasWorkmateApprovalStep", Boolean.valueOf(found[0]));
        return found[0];
    }

    /** 获取同事设置的报销步骤 */
    public static OnReturnResultWithCode<ApprovalStepVo> getWorkmateApprovalSteps(int startIndex, int count) {
        logStart("ApprovalService", "getWorkmateApprovalStep", "startIndex=" + startIndex + ", count=" + count);
        final OnReturnResultWithCode<ApprovalStepVo> result = new OnReturnResultWithCode<ApprovalStepVo>();
        PagedPidRequest request = new PagedPidRequest();
        // Paging is scoped to the current user's server id. startIndex and count are passed
        // through unchanged as start and limit.
        request.pid = ApplicationUtils.getServerId();
        request.start = startIndex;
        request.limit = count;
        ExpenseProtobufNet.getAllReimProcess(request, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    ReimburseListResponse response = (ReimburseListResponse)info.data;
                    prefetchContacts(response);
                    result.dataList = ApprovalStepVo.ApprovalStepFactory.fromResponse(response);
                }
            }
        });
        logEnd("ApprovalService", "getWorkmateApprovalStep", result);
        return result;
    }

    /** 获取本地保存的我的报销步骤（不从服务器拉取） */
    public static OnReturnResultWithCode<SelfApprovalStepVo> getSelfApprovalStepsLocal() {
        logStart("ApprovalService", "getSelfApprovalStepLocal", "");
        OnReturnResultWithCode<SelfApprovalStepVo> result = new OnReturnResultWithCode<SelfApprovalStepVo>();
        // Reads only the cache and makes no network call, so the result reflects the last stored
        // step.
        result.data = SelfApprovalStepVo.SelfApprovalStepFactory.fromStep(syncTask.get());
        logEnd("ApprovalService", "getSelfApprovalStepLocal", result);
        return result;
    }

    /**
     * 获取最新的我的报销步骤（会从服务器拉取）
     */
    public static OnReturnResultWithCode<SelfApprovalStepVo> getSelfApprovalStepsNet() {
        logStart("ApprovalService", "getSelfApprovalStepNet", "");
        final OnReturnResultWithCode<SelfApprovalStepVo> result = new OnReturnResultWithCode<SelfApprovalStepVo>();
        // The result object is returned right after fetch. It carries the step or error code only
        // if the callback has already run.
        syncTask.fetch(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    // On success, syncTask delivers the step that handleResponse chose: either the
                    // freshly converted step or the cached one.
                    ApprovalStep step = (ApprovalStep)info.data;
                    result.data = SelfApprovalStepVo.SelfApprovalStepFactory.fromStep(step);
                }
            }
        }, false);
        logEnd("ApprovalService", "getSelfApprovalStepNet", result);
        return result;
    }

    /**
     * 设置某些人的报销步骤
     * <p>
     * 能新添某些成员的报销步骤，或编辑这些步骤
     * </p>
     * 
     * @param isAll 是否应用于所有人
     * @param pids 修改的人的pid
     * @param approvals 审核人
     * @param cashier 财务
     * @param callback 回调
     */
    public static void setManagerApprovalStep(final boolean isAll,
                                              final List<Long> pids,
                                              final List<Contact> approvals,
                                              final Contact cashier,
                                              ResultCallback<ApprovalStepVo> callback) {
        // A serverId of 0 is passed, so no reimDefineId is put on the request, because that field
        // is set only for positive ids.
        applyApprovalStep(true, isAll, pids, 0L, approvals, cashier, callback);
    }

    /**
     * 设置某些报销步骤
     * 
     * @param pids 修改的人的pid
     * @param serverId 报销步骤serverId
     * @param approvals 审核人
     * @param cashier 财务
     * @param callback 回调
     */
    public static void setApprovalStepForServer(final List<Long> pids, long serverId,
                                                final List<Contact> approvals,
                                                final Contact cashier,
                                                ResultCallback<ApprovalStepVo> callback) {
        // isAll is fixed to false, so the step applies only to the given pids. A positive serverId
        // ties the request to an existing reimDefine.
        applyApprovalStep(true, false, pids, serverId, approvals, cashier, callback);
    }

    /** 对服务器建立新的reimDefine */
    private static void applyApprovalStep(final boolean isManagerSet,
                                          final boolean isAll,
                                          final List<Long> pids,
                                          final long serverId,
                                          final List<Contact> approvals,
                                          final Contact cashier,
                                          final ResultCallback<ApprovalStepVo> callback) {
        logStart("ApprovalService", "setApprovalStep", "isManagerSet= " + isManagerSet + ", isAll= " + isAll + ", pids=" + pids + ", serverId="
                                                + serverId + ", approvals=" + approvals + ", cashier=" + cashier);
        // Building the request and calling the server happen inside runAsync. The ResultCallback
        // is also handed to runAsync.
        runAsync(new Runnable() {
            @SuppressWarnings("rawtypes")
            @Override
            public void run() {
                final ReimburseSubmitRequest request = new ReimburseSubmitRequest();
                // Three outcomes for reimPidList: isAll gives an empty list and ignores pids; a
                // non-empty pids list is copied; and null or empty pids without isAll leaves the
                // field null. For example, isAll=true with pids [5, 6] still sends an empty list.
                if (!isAll) {
                    if (CollectionUtils.isNotEmpty(pids)) {
                        request.reimPidList = new ArrayList<Long>();
                        request.reimPidList.addAll(pids);
                    }
                } else {
                    request.reimPidList = new ArrayList<Long>();
                }
                if (serverId > 0L)
                    request.reimDefineId = serverId;
                // Null contacts are dropped, so approveList can end up shorter than approvals. A
                // null or empty approvals list leaves approveList null.
                if (CollectionUtils.isNotEmpty(approvals)) {
                    request.approveList = new ArrayList<Long>();
                    for (Contact contact : approvals) {
                        if (contact != null) {
                            request.approveList.add(contact.serverId);
                        }
                    }
                }
                if (cashier != null)
                    request.cashier = cashier.serverId;
                ExpenseProtobufNet.createReimProcessByAdmin(request, new Callback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            callback.onError(info.errorCode);
                        } else {
                            ReimDefineListResponse response = (ReimDefineListResponse)info.data;
                            // 更新本地的reimdefine
                            if (pids != null && pids.size() == 1 && pids.get(0).longValue() == ApplicationUtils.getServerId()) {
                                ApprovalStep saveStep = ExpenseConverter.toApprovalStep(request, response, isManagerSet);
                                syncTask.saveValue(saveStep, -1);
                            }

                            // The define ids returned by the server are gathered and null ids are
                            // skipped. A null or empty reimDefinePairs list gives an empty list.
                            List<Long> defineIds = new ArrayList<Long>();
                            if (CollectionUtils.isNotEmpty(response.reimDefinePairs))
                                for (ReimDefineListResponse.ReimDefinePair pair : response.reimDefinePairs) {
                                    if (pair.reimDefineId != null)
                                        defineIds.add(pair.reimDefineId);
                                }
                            // The value objects are built from the caller's approvals and cashier
                            // plus the server's define ids, instead of being fetched again.
                            List<ApprovalStepVo> result = ApprovalStepVo.ApprovalStepFactory.buildFromApprovals(defineIds,
                                                                                                               serverId,
                                                                                                               approvals,
                                                                                                               cashier,
                                                                                                               response.reimDefinePairs);
                            // Logging ends inside the callback because the work started in
                            // runAsync. The log reflects completion, not the moment
                            // applyApprovalStep returned.
                            ApprovalService.logEnd("ApprovalService", "setApprovalStep", "");
                            callback.onSuccess(null, result);
                        }
                    }
                });
            }
        }, callback);
    }

    /**
     * 删除某些报销步骤
     * 
     * @param approvalSid 某些报销步骤的serverId
     * @param callback 回调
     */
    public static void deleteApprovalStep(final long approvalSid, final ResultCallback<Void> callback) {
        logStart("ApprovalService", "deleteApprovalStep", "approvalSid=" + approvalSid);
        runAsync(new Runnable() {
            @Override
            public void run() {
                // 删除需要删除reimDefine和步骤
                final ReimDefineIdsRequest request = new ReimDefineIdsRequest();
                request.reimDefineIds = new ArrayList<Long>();
                request.reimDefineIds.add(approvalSid);
                ExpenseProtobufNet.delReim(request, new Callback() {
                    @SuppressWarnings("rawtypes")
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            callback.onError(info.errorCode);
                        } else {
                            // The local cache is cleared only when the deleted id matches the
                            // cached step's serverId. Deleting some other step leaves the user's
                            // own step in place.
                            ApprovalStep step = syncTask.get();
                            if (step != null && step.serverId == approvalSid) {
                                syncTask.clearLocal();
                            }
                            ApprovalService.logEnd("ApprovalService", "deleteApprovalStep", "");
                            // Success carries no data, so both arguments are null.
                            callback.onSuccess(null, null);
                        }
                    }
                });
            }
        }, callback);
    }

    /**
     * Gathers the step's serverId, all approvalPersons and all cashier entries into one set before
     * calling loadContacts. A null step does nothing, and null approver or cashier collections are
     * skipped.
     */
    private static void prefetchStepContacts(ApprovalStep step) {
        if (step != null) {
            Set<Long> pids = new HashSet<Long>();
            pids.add(step.serverId);
            if (step.approvalPersons != null) {
                pids.addAll(step.approvalPersons);
            }
            if (step.cashier != null) {
                pids.addAll(step.cashier);
            }
            ContactService.loadContacts(pids);
        }
    }
}
