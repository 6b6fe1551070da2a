/*
 * Registers the order custom-setting fetch with the background sync framework. The base
 * constructor captures the ORDER_CUSTOM_SETTING_GET op and the
 * CrmOrderConfigService.infoSettingModel cache. When the cache is set, responses carrying that op
 * are parsed, turned into a CallbackInfo here and passed to it; otherwise they go to the empty
 * handleRsp hook.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingGetRsp;

public class DemoteOrderSettingModule extends DemoteSyncBaseModule<PB_OrderCustomSettingGetReq,PB_OrderCustomSettingGetRsp> {
    @Override
    protected void consumeRsp(PB_OrderCustomSettingGetRsp pbRsp) {
        handleRsp(pbRsp);
    }

    @Override
    protected CallbackInfo toCallbackInfo(PB_OrderCustomSettingGetRsp pbRsp) {
        return buildCallbackInfo(pbRsp);
    }

    @Override
    protected PB_OrderCustomSettingGetReq createRequest() {
        return emptyRequest();
    }

    @Override
    protected ConfigCache getService() {
        // This is read once from the base constructor. If the static field is still null then,
        // every response of this op goes to consumeRsp instead of the cache.
        return CrmOrderConfigService.infoSettingModel;
    }

    protected com.garsadex.pocket.common.callback.Callback.CallbackInfo buildCallbackInfo(PB_OrderCustomSettingGetRsp rsp) {
        CallbackInfo info = new CallbackInfo<>();
        if (rsp == null) {
            info.error = true;
            // A null response is reported as EMPTY_RESULT, and a negative result is forwarded as
            // the error code. A null result counts as success.
            info.errorCode = ErrorCodes.EMPTY_RESULT;
        } else if (rsp.result != null && rsp.result.intValue() < 0) {
            //有错误code为错误
            info.error = true;
            info.errorCode = rsp.result.intValue();
        } else {
            // Only the nested setting message is cached, not the response envelope; for example, a
            // response with result 0 stores rsp.setting.
            info.data = rsp.setting;
        }
        return info;
    }

    @Override
    protected int defaultOpCode() {
        return ProtocolCodes.ORDER_CUSTOM_SETTING_GET;
    }

    protected PB_OrderCustomSettingGetReq emptyRequest() {
        return null;
    }

    protected void handleRsp(PB_OrderCustomSettingGetRsp rsp) {
    }

    @Override
    public String toString() {
        return "CrmOrderSettingModule{} " + super.toString();
    }
}
