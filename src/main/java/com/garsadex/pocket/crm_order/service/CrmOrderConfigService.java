/*
 * Keeps two server-backed caches, CrmConfigCache instances, and the calls around them: one for the
 * order info settings, one for the approval workflow definition. Each cache supplies request
 * building, sending and reply handling hooks, and its load method drives those hooks. The static
 * methods read the settings cache locally or load it from the network, push edited settings, and
 * build approver step lists. Both caches are shared state: setInfoSetting writes the settings
 * cache, and getVerifyPersonWorkflowNet, which setVerifyPersonNet runs after a successful save,
 * writes the workflow cache with version -1. Several methods return a result object right after
 * the API call, so it holds a reply only if the callback has run by then.
 */
package com.garsadex.pocket.crm_order.service;

import android.text.TextUtils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.CrmConfigCache;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.pojo.CrmOrderInfoSetting;
import com.garsadex.pocket.crm_order.pojo.CrmOrderVerifyPerson;
import com.garsadex.pocket.crm_order.pojo.GroupSelectInfoConverter;
import com.garsadex.pocket.crm_order.req.WorkFlowDefineReq;
import com.garsadex.pocket.crm_order.vo.VerifyPersonVo;
import com.garsadex.pocket.crm_order.vo.WorkflowDefineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectReq;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSetting;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingUpdateReq;
import com.garsadex.pocket.protobuf.order.PB_VerifyPerson;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonGetReq;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonSetReq;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetReq;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetRsp;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workflow.entity.ApprovalStepData;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public class CrmOrderConfigService extends BaseService {
    /**
     * 订单的配置数据
     */
    public static CrmConfigCache<CrmOrderInfoSetting> infoSettingModel = new CrmConfigCache<CrmOrderInfoSetting>(
            "InfoSettingModel",
            12,
            "sync_crm_order_info_setting_failed",
            CrmOrderInfoSetting.class,
            false) {

        // Holds the version used by the latest buildMessage call. handleResponse reports it back
        // when the response has no setting.
        int version;

        // Stores the cached version in the field before building the request, so handleResponse
        // can fall back to it.
        @Override
        public Message buildMessage() {
            PB_OrderCustomSettingGetReq request = new PB_OrderCustomSettingGetReq();
            version = getVersion();
            // A negative cached version is sent as 0, while the field keeps the raw value. For
            // example, getVersion() of -1 sends 0, and -1 is what handleResponse reports back.
            request.version = version < 0 ? 0 : version;
            return request;
        }

        @Override
        protected void sendRequest(Callback callback) {
            try {
                // buildMessage also refreshes the version field read by handleResponse, so it must
                // run before the response is handled.
                CrmOrderApi.getOrderCustomSetting((PB_OrderCustomSettingGetReq) buildMessage(), callback);
            } catch (Exception e) {
                logException(e);
                // An exception while building or sending is reported as error code 10 instead of
                // propagating.
                CallbackUtils.errorCallback(callback, 10);
            }
        }

        @Override
        protected <T> void handleResponse(CallbackInfo<T> callbackInfo, Callback callback) {
            if (callbackInfo.error) {
                callbackError(callback, callbackInfo.errorCode);
            } else {
                PB_OrderCustomSetting pbOrderCustomSetting = (PB_OrderCustomSetting) callbackInfo.data;
                // If the server returns a setting, it is converted and reported with the server's
                // version. If not, the cached value from get() is reported with the remembered
                // request version.
                if (pbOrderCustomSetting != null) {
                    CrmOrderInfoSetting crmOrderInfoSetting = CrmOrderInfoSetting.fromPb(pbOrderCustomSetting);
                    callbackResult(callback, crmOrderInfoSetting, null, pbOrderCustomSetting.version);
                } else {
                    callbackResult(callback, get(), null, version);
                }
            }
        }
    };

    /**
     * 审批人(审批流程定义)数据
     */
    public static CrmConfigCache<WorkflowDefineVo> verifyPersonModel = new CrmConfigCache<WorkflowDefineVo>(
            "VerifyPersonModel",
            16,
            "sync_crm_order_verify_person_failed",
            WorkflowDefineVo.class,
            false
    ) {
        @Override
        public Message buildMessage() {
            // sendRequest does not call this method; it sends WorkFlowDefineReq.defaultRequest()
            // instead.
            return new PB_WorkFlowDefineGetReq();
        }

        @Override
        protected void sendRequest(Callback callback) {
            try {
                CrmOrderApi.getWorkFlowDefine(WorkFlowDefineReq.defaultRequest(), callback);
            } catch (Exception e) {
                logException(e);
                CallbackUtils.errorCallback(callback, 10);
            }
        }

        @Override
        protected <T> void handleResponse(CallbackInfo<T> callbackInfo, Callback callback) {
            if (callbackInfo.error) {
                // NOT_CONFIGURED is handled like a success. The reply data is still converted,
                // saved to the cache with version -1 and delivered as a result, so an unconfigured
                // workflow is cached as a value rather than an error.
                if (callbackInfo.errorCode == ErrorCodes.NOT_CONFIGURED) {
                    PB_WorkFlowDefineGetRsp rsp = (PB_WorkFlowDefineGetRsp) callbackInfo.data;
                    WorkflowDefineVo workflowDefineVo = WorkflowDefineVo.fromResponse(rsp);
                    // Both branches save the value themselves with version -1, the same version
                    // they pass to callbackResult.
                    verifyPersonModel.saveValue(workflowDefineVo, -1);
                    callbackResult(callback, workflowDefineVo, null, -1);
                } else {
                    callbackError(callback, callbackInfo.errorCode);
                }
            } else {
                PB_WorkFlowDefineGetRsp rsp = (PB_WorkFlowDefineGetRsp) callbackInfo.data;
                WorkflowDefineVo workflowDefineVo = WorkflowDefineVo.fromResponse(rsp);
                verifyPersonModel.saveValue(workflowDefineVo, -1);
                callbackResult(callback, workflowDefineVo, null, -1);
            }
        }
    };

    /**
     * Reads only the in-memory cache and makes no network call. A null cached value gives error
     * true, with errorCode left at its default.
     */
    public static CallbackInfo<CrmOrderInfoSetting> getInfoSettingLocal() {
        log("CrmOrderConfigeService", "getClassLocal", "");
        CallbackInfo<CrmOrderInfoSetting> info = new CallbackInfo<CrmOrderInfoSetting>();
        CrmOrderInfoSetting setting = infoSettingModel.get();
        if (setting != null) {
            // The caller receives clone() of the cached setting instead of the cached instance.
            info.data = (CrmOrderInfoSetting) setting.clone();
            info.error = false;
        } else {
            info.error = true;
        }
        logEnd("CrmOrderConfigeService", "getClassLocal", info);
        return info;
    }

    public static void getInfoSettingNet(final Callback callback) {
        log("CrmOrderConfigeService", "getInfoSettingNet", "");
        // Loads through the cache's hooks with the flag set to true; getInfoSettingNetSync passes
        // false.
        infoSettingModel.load(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // A fresh, untyped CallbackInfo is built so the caller gets a clone of the
                // setting. The error flag and code are copied as they are, and data is left null
                // when the cache delivered none.
                CallbackInfo fixInfo = new CallbackInfo();
                fixInfo.error = info.error;
                fixInfo.errorCode = info.errorCode;
                CrmOrderInfoSetting crmOrderInfoSetting = (CrmOrderInfoSetting) info.data;
                if (crmOrderInfoSetting != null) {
                    fixInfo.data = (CrmOrderInfoSetting) crmOrderInfoSetting.clone();
                }
                callback.deliver(fixInfo);
            }
        }, true);
    }

    /**
     * 同步获取订单配置
     */
    public static CallbackInfo<CrmOrderInfoSetting> getInfoSettingNetSync() {
        log("CrmOrderConfigeService", "getInfoSettingNetSync", "");
        final CallbackInfo<CrmOrderInfoSetting> info = new CallbackInfo<CrmOrderInfoSetting>();
        // info is returned as soon as load returns, so it holds the setting or error only if this
        // callback has already run.
        infoSettingModel.load(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> responseInfo) {
                if (responseInfo.error) {
                    info.error = true;
                    info.errorCode = responseInfo.errorCode;
                } else {
                    final CrmOrderInfoSetting infoSetting = (CrmOrderInfoSetting) responseInfo.data;
                    if (infoSetting != null) {
                        // The clone is stored, and a null setting without an error leaves data
                        // null with error false.
                        info.data = (CrmOrderInfoSetting) infoSetting.clone();
                    }
                }
            }
        }, false);
        logEnd("CrmOrderConfigeService", "getInfoSettingNetSync", info);
        return info;
    }

    /**
     * Runs on a BackgroundTask. It converts the setting, sends it with the cache's current
     * version, then updates the cache from the reply and reports success through the callback.
     */
    public static void setInfoSetting(final CrmOrderInfoSetting infoSetting, final Callback callback) {
        log("CrmOrderConfigeService", "setInfoSetting", "");
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                PB_OrderCustomSetting orderLineReq = CrmOrderInfoSetting.toPb(infoSetting);
                // A setting that converts to null is rejected with INVALID_PARAM before any
                // request is sent.
                if (orderLineReq == null) {
                    log("CrmOrderConfigeService", "setInfoSetting", "orderLineReq = null");
                    CallbackUtils.errorCallback(callback, ErrorCodes.INVALID_PARAM);
                    return;
                }
                try {
                    // The request is stamped with the version currently held by infoSettingModel.
                    orderLineReq.version = infoSettingModel.getVersion();
                    PB_OrderCustomSettingUpdateReq request = new PB_OrderCustomSettingUpdateReq();
                    request.setting = orderLineReq;
                    CrmOrderApi.updateOrderCustomSetting(request, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> responseInfo) {
                            if (responseInfo.error) {
                                logNetError("CrmOrderConfigeService", "setInfoSetting", "PB_OrderCustomSettingUpdateReq", responseInfo.errorCode);
                                CallbackUtils.errorCallback(callback, responseInfo.errorCode);
                                return;
                            }
                            // Only a successful reply reaches this point; a server error goes
                            // straight to the callback with the server's code, and the cache is
                            // left unchanged.
                            PB_OrderCustomSetting pbOrderCustomSetting = (PB_OrderCustomSetting) responseInfo.data;
                            if (pbOrderCustomSetting != null) {
                                CrmOrderInfoSetting newSetting = CrmOrderInfoSetting.fromPb(pbOrderCustomSetting);
                                infoSettingModel.saveValue(newSetting, pbOrderCustomSetting.version);
                            } else {
                                AppLogger.info("InfoSettingModel", "pbOrderCustomSetting == null");
                                // With no setting in the reply, the locally edited setting is
                                // cached with version -1.
                                infoSettingModel.saveValue(infoSetting, -1);
                            }
                            logEnd("CrmOrderConfigeService", "setInfoSetting", null);
                            CallbackUtils.successCallback(callback);
                        }
                    });
                } catch (Exception e) {
                    logException(e);
                    // Exceptions thrown while sending are reported as error code 10.
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        };
        task.start();
    }

    /**
     * Builds the approval steps for an order. With no procId it uses the cached workflow
     * definition and fetches it when needed; otherwise it turns the process's recorded acts into
     * steps. When onlySync is true the work goes through runAsync; when false it runs on the
     * calling thread before this method returns.
     */
    public static void getApproverList(final String procId, final int crmOrderStatus, final Callback callback, final boolean onlySync) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CallbackInfo info = new CallbackInfo();
                if (TextUtils.isEmpty(procId)) {
                    // 没有审批过,优先使用缓存的审批流程,缓存为空时从网络获取
                    WorkflowDefineVo workflowDefineVo = verifyPersonModel.get();
                    // A cached definition with no steps is treated as missing and fetched from the
                    // network. The network result's error flag and code are copied, while the
                    // cached path leaves error false.
                    if (workflowDefineVo == null || !CollectionUtils.isNotEmpty(workflowDefineVo.steps)) {
                        CallbackInfo<WorkflowDefineVo> infoWork = getVerifyPersonWorkflowNet();
                        info.error = infoWork.error;
                        info.errorCode = infoWork.errorCode;
                        workflowDefineVo = infoWork.data;
                    }
                    // A null definition, for example after a failed fetch, yields an empty list
                    // instead of null. crmOrderStatus is passed through to step building.
                    info.dataList = workflowDefineVo == null ? new ArrayList<>() : WorkflowDefineVo.buildApprovalSteps(crmOrderStatus, workflowDefineVo);
                } else {
                    // 已经审批过
                    CallbackInfo tempCallbackInfo = WorkflowHttpService.getActsByProcId2(procId);
                    info.error = tempCallbackInfo.error;
                    info.errorCode = tempCallbackInfo.errorCode;
                    // On failure dataList stays null and only the error flag and code reach the
                    // callback.
                    if (!info.error) {
                        info.dataList = ApprovalStepData.buildApprovalSteps(tempCallbackInfo.dataList);
                    }
                }
                callback.deliver(info);
            }
        };
        if (onlySync) {
            runAsync(runnable, callback);
        } else {
            runnable.run();
        }
    }

    /**
     * Fetches the verify-person setting and returns the result object right after the request
     * call. A reply whose pojo converts to null leaves data null with error false.
     */
    public static CallbackInfo<VerifyPersonVo> getVerifyPersonNet() {
        log("CrmOrderConfigeService", "getVerifyPersonNet", "");
        final CallbackInfo<VerifyPersonVo> result = new CallbackInfo<VerifyPersonVo>();

        PB_VerifyPersonGetReq req = new PB_VerifyPersonGetReq();
        try {
            CrmOrderApi.getVerifyPerson(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> responseInfo) {
                    if (responseInfo.error) {
                        result.error = true;
                        result.errorCode = responseInfo.errorCode;
                    } else {
                        PB_VerifyPerson pbPerson = (PB_VerifyPerson) responseInfo.data;
                        log("CrmOrderConfigeService", "getVerifyPersonNet", "pbPerson:" + pbPerson.toString());
                        CrmOrderVerifyPerson pojo = CrmOrderVerifyPerson.fromPb(pbPerson);
                        if (pojo != null) {
                            VerifyPersonVo vo = VerifyPersonVo.fromPojo(pojo);
                            result.data = vo;
                        }
                    }
                }
            }
            );
        } catch (Exception e) {
            e.printStackTrace();
            result.error = true;
            // An exception while sending sets error code 10 instead of throwing.
            result.errorCode = 10;
        }
        logEnd("CrmOrderConfigeService", "getVerifyPersonNet", result);
        return result;
    }

    /**
     * Runs on a BackgroundTask: converts the approver setting, sends it, then reads the outcome
     * that the inner callback wrote into result.
     */
    public static void setVerifyPersonNet(final CrmOrderVerifyPerson verifyPerson,
                                          final Callback callback) {
        log("CrmOrderConfigeService", "setVerifyPersonNet", "");

        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final CallbackInfo<VerifyPersonVo> result = new CallbackInfo<VerifyPersonVo>();
                    PB_VerifyPerson pbVerifyPerson = CrmOrderVerifyPerson.toPb(verifyPerson);
                    // A setting that converts to null is rejected with INVALID_PARAM before any
                    // request is sent.
                    if (pbVerifyPerson == null) {
                        logError("CrmOrderConfigeService", "setVerifyPersonNet", "pbVerifyPerson == null");
                        CallbackUtils.errorCallback(callback, ErrorCodes.INVALID_PARAM);
                        return;
                    }
                    logError("CrmOrderConfigeService", "setVerifyPersonNet", "pbVerifyPerson ==" + pbVerifyPerson.toString());
                    PB_VerifyPersonSetReq req = new PB_VerifyPersonSetReq();
                    req.verify_person = pbVerifyPerson;
                    CrmOrderApi.setVerifyPerson(req, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> responseInfo) {
                            result.error = responseInfo.error;
                            result.errorCode = responseInfo.errorCode;
                        }
                    }, true);
                    // This check reads result right after setVerifyPerson returns, so it sees the
                    // reply only if the inner callback has already run. Until then error is false
                    // and the success branch is taken.
                    if (result.error) {
                        logNetError("CrmOrderConfigeService", "setVerifyPersonNet", "PB_VerifyPersonSetReq", result.errorCode);
                        callback.deliver(result);
                    } else {
                        // The caller is notified first; the workflow refresh below then runs on
                        // this background thread, and its result is ignored.
                        CallbackUtils.successCallback(callback);

                        // 因为修改过来,同步更新缓存中的信息
                        getVerifyPersonWorkflowNet();
                        logEnd("CrmOrderConfigeService", "setVerifyPersonNet", "");
                    }
                } catch (Exception e) {
                    logException(e);
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        };
        task.start();
    }

    /**
     * Queries the selection state for the given group types and delivers the converted list. With
     * a null or empty types list nothing is sent and the callback is never called. onlySync
     * chooses between runAsync and the calling thread, as in getApproverList.
     */
    public static void getGroupStatus(final List<Integer> types, final Callback callback, final boolean onlySync) {
        log("CrmOrderConfigeService", "getGroupStatus", "");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final CallbackInfo result = new CallbackInfo();

                if (CollectionUtils.isNotEmpty(types)) {
                    PB_GroupSelectReq req = new PB_GroupSelectReq();
                    req.types = types;
                    CrmOrderApi.selectGroup(req, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> responseInfo) {
                            result.error = responseInfo.error;
                            result.errorCode = responseInfo.errorCode;
                            if (result.error) {
                                logNetError("CrmOrderConfigeService", "getGroupStatus", "PB_GroupSelectReq", result.errorCode);
                                // On failure the caller still gets an empty list instead of null,
                                // together with the error code.
                                result.dataList = new ArrayList<>();
                                callback.deliver(result);
                            } else {
                                PB_GroupSelectRsp pbGroupSelectRsp = (PB_GroupSelectRsp) responseInfo.data;
                                result.dataList = GroupSelectInfoConverter.convertGroupSelects(pbGroupSelectRsp.infos);
                                callback.deliver(result);
                                logEnd("CrmOrderConfigeService", "getGroupStatus", "");
                            }
                        }
                    });
                }
            }
        };
        if (onlySync) {
            runAsync(runnable, callback);
        } else {
            runnable.run();
        }
    }

    /**
     * 从网络获取审批流程数据,并缓存到本地
     */
    public static CallbackInfo<WorkflowDefineVo> getVerifyPersonWorkflowNet() {
        // Sends the default workflow-definition request. A non-null converted definition is both
        // returned and saved into verifyPersonModel with version -1, so getApproverList finds it
        // in the cache next time.
        log("CrmOrderConfigeService", "getVerifyPersonNet", "");
        final CallbackInfo<WorkflowDefineVo> result = new CallbackInfo<WorkflowDefineVo>();

        try {
            CrmOrderApi.getWorkFlowDefine(WorkFlowDefineReq.defaultRequest(), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> responseInfo) {
                    if (responseInfo.error) {
                        result.error = true;
                        result.errorCode = responseInfo.errorCode;
                    } else {
                        PB_WorkFlowDefineGetRsp pbRsp = (PB_WorkFlowDefineGetRsp) responseInfo.data;
                        // pbRsp may be null here; it is logged safely and still passed to
                        // WorkflowDefineVo.fromResponse.
                        log("CrmOrderConfigeService", "getVerifyPersonNet", "pbPerson:" + (pbRsp == null ? "==null" : pbRsp.toString()));
                        WorkflowDefineVo pojo = WorkflowDefineVo.fromResponse(pbRsp);
                        if (pojo != null) {
                            result.data = pojo;
                            // 保存到缓存
                            verifyPersonModel.saveValue(pojo, -1);
                        }
                    }
                }
            }
            );
        } catch (Exception e) {
            e.printStackTrace();
            result.error = true;
            // An exception while sending sets error code 10, and the cache is left untouched.
            result.errorCode = 10;
        }

        logEnd("CrmOrderConfigeService", "getVerifyPersonNet", result);
        return result;
    }


}
