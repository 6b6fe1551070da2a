/*
 * Feeds the work-track permission fetch, op WT_GET_PERMIT, into the background sync framework. The
 * base constructor stores that op and WtSyncService.permissionSync. A response carrying the op is
 * parsed as PB_WtGetPermitRsp, turned into a CallbackInfo here and passed to the cache, or goes to
 * the empty handleRsp hook when the cache was null.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitRsp;
import com.garsadex.pocket.worktrack.pojo.WtPermit;
import com.garsadex.pocket.worktrack.sync.WtSyncService;

public class DemoteWorkTrackPermitModule extends DemoteSyncBaseModule<PB_WtGetPermitReq, PB_WtGetPermitRsp> {


    @Override
    protected void consumeRsp(PB_WtGetPermitRsp pb_wtGetPermitRsp) {
        handleRsp(pb_wtGetPermitRsp);
    }

    @Override
    protected CallbackInfo toCallbackInfo(PB_WtGetPermitRsp pb_wtGetPermitRsp) {
        // If this or the cache throws, the base handleResponse logs the exception and still counts
        // the response as handled.
        return buildCallbackInfo(pb_wtGetPermitRsp);
    }

    @Override
    protected PB_WtGetPermitReq createRequest() {
        return emptyRequest();
    }

    @Override
    protected ConfigCache getService() {
        return WtSyncService.permissionSync;
    }


    protected com.garsadex.pocket.common.callback.Callback.CallbackInfo buildCallbackInfo(PB_WtGetPermitRsp rsp) {
        CallbackInfo info = new CallbackInfo<>();
        if (rsp == null) {
            info.error = true;
            // A null response is reported as EMPTY_RESULT. A negative result becomes the error
            // code, and otherwise the data comes from WtPermit.fromResponse.
            info.errorCode = ErrorCodes.EMPTY_RESULT;
        } else if (rsp.result != null && rsp.result.intValue() < 0) {
            //有错误code为错误
            info.error = true;
            // Negative results are copied as they are, so -4 gives errorCode -4; zero and positive
            // results succeed.
            info.errorCode = rsp.result.intValue();
        } else {
            info.error = false;
            info.data = WtPermit.fromResponse(rsp);
        }
        return info;
    }

    @Override
    protected int defaultOpCode() {
        return ProtocolCodes.WT_GET_PERMIT;
    }

    protected PB_WtGetPermitReq emptyRequest() {
        return null;
    }

    protected void handleRsp(PB_WtGetPermitRsp rsp) {
    }

    @Override
    public String toString() {
        // This text is used in log lines when a module is queued or handles a response.
        return "DemoteWorkTrackAdminSettingModule{}" + super.toString();
    }
}
