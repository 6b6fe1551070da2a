/*
 * Plugs the workflow-definition fetch into the background sync framework. The base constructor
 * stores the WORK_FLOW_DEFINE_GET op and CrmOrderConfigService.verifyPersonModel. Matching
 * responses become a CallbackInfo through buildCallbackInfo and go to that cache, or to the empty
 * handleRsp hook if the cache was null at construction.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetReq;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetRsp;

public class DemoteWorkFlowModule extends DemoteSyncBaseModule<PB_WorkFlowDefineGetReq,PB_WorkFlowDefineGetRsp> {
    @Override
    protected void consumeRsp(PB_WorkFlowDefineGetRsp pbRsp) {
        handleRsp(pbRsp);
    }

    @Override
    protected CallbackInfo toCallbackInfo(PB_WorkFlowDefineGetRsp pbRsp) {
        return buildCallbackInfo(pbRsp);
    }

    @Override
    protected PB_WorkFlowDefineGetReq createRequest() {
        // buildSyncParam uses this only when the cache is absent or its buildMessage returns null.
        return emptyRequest();
    }

    @Override
    protected ConfigCache getService() {
        // This shares CrmOrderConfigService with the order-setting module but uses a different
        // cache field, so the two op codes update separate models.
        return CrmOrderConfigService.verifyPersonModel;
    }

    protected com.garsadex.pocket.common.callback.Callback.CallbackInfo buildCallbackInfo(PB_WorkFlowDefineGetRsp rsp) {
        CallbackInfo info = new CallbackInfo<>();
        if (rsp == null) {
            info.error = true;
            // A null response is reported as EMPTY_RESULT. A negative result becomes the error
            // code, and otherwise the whole response is the data.
            info.errorCode = ErrorCodes.EMPTY_RESULT;
        } else if (rsp.result != null && rsp.result.intValue() < 0) {
            //有错误code为错误
            info.error = true;
            // The server's negative value is kept unchanged, so result -2 yields errorCode -2;
            // zero or positive results fall to success.
            info.errorCode = rsp.result.intValue();
        } else {
            info.data = rsp;
        }
        return info;
    }

    @Override
    protected int defaultOpCode() {
        return ProtocolCodes.WORK_FLOW_DEFINE_GET;
    }

    protected PB_WorkFlowDefineGetReq emptyRequest() {
        return null;
    }

    protected void handleRsp(PB_WorkFlowDefineGetRsp rsp) {
    }

    @Override
    public String toString() {
        return "DemoteCrmOrderVPModule{} " + super.toString();
    }
}
