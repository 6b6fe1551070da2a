/*
 * Keeps the contract custom-property settings in a shared CrmConfigCache and syncs them with the
 * server through ContractApi. Reads come either from the cache (getPropertyLocal) or from a fetch
 * (getPropertyNet) that copies the cache into an OnReturnResultWithCode after the fetch succeeds.
 * setProperty runs on a background task, sends the full property list and writes the server's
 * reply back into the cache together with the returned version. A CONTRACT_PROPERTY_CHANGED push
 * starts a new fetch in the background.
 */
package com.garsadex.pocket.crm_contract.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.CrmConfigCache;
import com.garsadex.pocket.crm_contract.net.ContractApi;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingUpdateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingUpdateRsp;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public class CrmContractPropertyService extends BaseService {

    /**
     * A static cache shared by every method here. Subclassing it supplies how the request is built
     * and sent and how the response is turned into a list and a version.
     */
    public static CrmConfigCache<CrmContractProperty> propertySync = new CrmConfigCache<CrmContractProperty>(
            "CrmContractManageService.cmGetProperty", 2, "crm_contract_sync_property_failed", CrmContractProperty.class, CrmContractProperty[].class, true) {

        @Override
        public Message buildMessage() {
            PB_ContractCustomSettingGetReq req = new PB_ContractCustomSettingGetReq();
            int version = getVersion();
            // A version of -1 leaves req.verison unset. Any other cached version is sent along
            // with the request.
            if (version != -1) {
                req.verison = version;
            }
            return req;
        }

        @Override
        protected void sendRequest(Callback callback) {
            ContractApi.getCustomSetting((PB_ContractCustomSettingGetReq) buildMessage(), callback);
        }

        // On success, the currently cached list and version are passed on unchanged unless the
        // response carries custom_propertys. An absent list is therefore treated as "no change",
        // not as "empty".
        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> callbackInfo, Callback callback) {
            if (!callbackInfo.error) {
                int version = getVersion();
                List<CrmContractProperty> properties = getList();
                final PB_ContractCustomSettingGetRsp rsp = (PB_ContractCustomSettingGetRsp) callbackInfo.data;
                if (rsp != null && rsp.custom_propertys != null) {
                    properties = CrmContractProperty.fromPbList(rsp.custom_propertys, true);
                    version = rsp.verison;
                }
                // The second argument is passed as null on success, and errors go through
                // callbackError with the server's code.
                callbackResult(callback, null, properties, version);
            } else {
                callbackError(callback, callbackInfo.errorCode);
            }
        }
    };


    /**
     * Does no network work and returns whatever propertySync.getList() holds at the time of the
     * call.
     */
    public static List<CrmContractProperty> getPropertyLocal() {
        logStart("CrmContractManageService", "getPropertyLocal", "");
        List<CrmContractProperty> result = propertySync.getList();
        logEnd("CrmContractManageService", "getPropertyLocal", result);
        return result;
    }


    /**
     * The result is filled in by the fetch callback: dataList on success, or the error code on
     * failure.
     */
    public static OnReturnResultWithCode<CrmContractProperty> getPropertyNet() {
        logStart("CrmContractManageService", "getPropertyNet", "");
        final OnReturnResultWithCode<CrmContractProperty> result = new OnReturnResultWithCode<CrmContractProperty>();
        propertySync.fetch(new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    logError("CrmContractManageService", "getPropertyNet", "cmGetProperty.sync", callbackInfo.errorCode);
                    CallbackUtils.setError(result, callbackInfo.errorCode);
                } else {
                    // dataList is a fresh copy of the cache, so changes the caller makes to it
                    // leave propertySync untouched. A null cache gives an empty list rather than
                    // null.
                    result.dataList = new ArrayList<CrmContractProperty>();
                    List<CrmContractProperty> properties = propertySync.getList();
                    if (properties != null) {
                        result.dataList.addAll(properties);
                    }
                }
            }
        }, false);
        logEnd("CrmContractManageService", "getPropertyNet", result);
        return result;
    }


    public static void setProperty(final List<CrmContractProperty> properties, final Callback callback) {
        logStart("CrmContractManageService", "setProperty", "properties=" + properties);
        // The caller's callback is also passed to runAsync, along with the task.
        runAsync(new Runnable() {

            @Override
            public void run() {
                PB_ContractCustomSettingUpdateReq req = new PB_ContractCustomSettingUpdateReq();
                // The whole property list is sent at once, so this replaces the server's settings
                // rather than patching them.
                req.custom_propertys = CrmContractProperty.toPbList(properties, true);
                ContractApi.updateCustomSetting(req, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        if (callbackInfo.error) {
                            logError("CrmContractManageService", "setProperty", "CrmContractProtobufNet.PB_ContractCustomSettingUpdateReq", callbackInfo.errorCode);
                            CallbackUtils.errorCallback(callback, callbackInfo.errorCode);
                        } else {
                            PB_ContractCustomSettingUpdateRsp rsp = (PB_ContractCustomSettingUpdateRsp) callbackInfo.data;
                            // The server's reply, not the caller's list, is saved with the new
                            // version, so a later buildMessage sends this version.
                            propertySync.saveValue(CrmContractProperty.fromPbList(rsp.custom_propertys, true), rsp.verison);
                            logEnd("CrmContractManageService", "setProperty", null);
                            CallbackUtils.successCallback(callback);
                        }
                    }
                });
            }
        }, callback);
    }

    /**
     * Only CONTRACT_PROPERTY_CHANGED is acted on, and every other message code is ignored.
     */
    public static void handlePush(int msgCode, byte[] body) {
        if (msgCode == ProtocolCodes.CONTRACT_PROPERTY_CHANGED) {
            logPush("CrmContractManageService", "handlePush", msgCode, "合同属性变更");
            runAsync(new Runnable() {

                @Override
                public void run() {
                    // The returned result is not used, so this call serves only to trigger the
                    // fetch through propertySync.
                    CrmContractPropertyService.getPropertyNet();
                }
            }, null);
        }
    }

}
