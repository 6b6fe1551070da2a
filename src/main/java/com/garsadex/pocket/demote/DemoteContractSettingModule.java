/*
 * Connects the contract custom-setting fetch to the background sync framework. The base
 * constructor reads the op code and the CrmContractPropertyService.propertySync cache once. A
 * response carrying that op is parsed and then goes one of two ways: through buildCallbackInfo
 * into the cache, or, when the cache was null, to the empty handleRsp hook.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.crm_contract.service.CrmContractPropertyService;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetRsp;

public class DemoteContractSettingModule extends DemoteSyncBaseModule<PB_ContractCustomSettingGetReq, PB_ContractCustomSettingGetRsp> {
    @Override
    protected void consumeRsp(PB_ContractCustomSettingGetRsp pbRsp) {
        handleRsp(pbRsp);
    }

    @Override
    protected CallbackInfo toCallbackInfo(PB_ContractCustomSettingGetRsp pb_contractCustomSettingGetRsp) {
        // The base handleResponse calls this only when the cache is non-null, and whatever it
        // returns goes straight to handleCallbackInfo.
        return buildCallbackInfo(pb_contractCustomSettingGetRsp);
    }

    @Override
    protected PB_ContractCustomSettingGetReq createRequest() {
        return emptyRequest();
    }

    @Override
    protected ConfigCache getService() {
        // The base constructor calls this, so it must not depend on instance fields of this class.
        // The static field's value at that moment decides the routing for the module's lifetime.
        return CrmContractPropertyService.propertySync;
    }

    protected com.garsadex.pocket.common.callback.Callback.CallbackInfo buildCallbackInfo(PB_ContractCustomSettingGetRsp rsp) {
        CallbackInfo info = new CallbackInfo<>();
        // A null response is reported as EMPTY_RESULT. A negative result is passed through as the
        // error code.
        if (rsp == null) {
            info.error = true;
            info.errorCode = ErrorCodes.EMPTY_RESULT;
        } else if (rsp.result != null && rsp.result.intValue() < 0) {
            //有错误code为错误
            info.error = true;
            info.errorCode = rsp.result.intValue();
        } else {
            // The whole response, not a nested setting, becomes the cached data.
            info.data = rsp;
        }
        return info;
    }

    @Override
    protected int defaultOpCode() {
        return ProtocolCodes.CONTRACT_CUSTOM_SETTING_GET;
    }

    protected PB_ContractCustomSettingGetReq emptyRequest() {
        return null;
    }

    protected void handleRsp(PB_ContractCustomSettingGetRsp rsp) {
    }

    @Override
    public String toString() {
        return "CrmBpPropertyModule{} " + super.toString();
    }
}
