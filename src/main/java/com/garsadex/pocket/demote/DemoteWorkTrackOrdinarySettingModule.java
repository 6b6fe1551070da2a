/*
 * Feeds the work-track ordinary settings, fetched with the WT_SYNC op, into the background sync
 * framework. The base class stores the op and WtSyncService.ordinarySettingSync at construction. A
 * matching response is parsed as PB_WtSyncRsp, converted in buildCallbackInfo and handed to that
 * cache, or goes to the empty handleRsp hook when the cache was null.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncRsp;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.sync.WtSyncService;

public class DemoteWorkTrackOrdinarySettingModule extends DemoteSyncBaseModule<PB_WtSyncReq, PB_WtSyncRsp> {
    @Override
    protected void consumeRsp(PB_WtSyncRsp pb_wtSyncRsp) {
        // This is reached only when the cache captured at construction is null. The hook does
        // nothing, so such responses are dropped after parsing.
        handleRsp(pb_wtSyncRsp);
    }

    @Override
    protected CallbackInfo toCallbackInfo(PB_WtSyncRsp pb_wtSyncRsp) {
        return buildCallbackInfo(pb_wtSyncRsp);
    }

    @Override
    protected PB_WtSyncReq createRequest() {
        return emptyRequest();
    }


    @Override
    protected ConfigCache getService() {
        return WtSyncService.ordinarySettingSync;
    }

    protected com.garsadex.pocket.common.callback.Callback.CallbackInfo buildCallbackInfo(PB_WtSyncRsp rsp) {
        CallbackInfo info = new CallbackInfo<>();
        if (rsp == null) {
            info.error = true;
            // A null response is reported as EMPTY_RESULT. A negative result becomes the error
            // code, and otherwise the response is converted with WtSettingOrdinary.fromResponse.
            info.errorCode = ErrorCodes.EMPTY_RESULT;
        } else if (rsp.result != null && rsp.result.intValue() < 0) {
            //有错误code为错误
            info.error = true;
            // For example, result -1 becomes errorCode -1, while 0 or a missing result passes on
            // to the conversion.
            info.errorCode = rsp.result.intValue();
        } else {
            info.error = false;
            // The whole response is passed to the converter rather than a nested field.
            info.data = WtSettingOrdinary.fromResponse(rsp);
        }
        return info;
    }

    @Override
    protected int defaultOpCode() {
        return ProtocolCodes.WT_SYNC;
    }

    protected PB_WtSyncReq emptyRequest() {
        return null;
    }

    protected void handleRsp(PB_WtSyncRsp rsp) {
    }

    @Override
    public String toString() {
        return "DemoteWorkTrackOrdinarySettingModule{}" + super.toString();
    }
}
