/*
 * Feeds the work-track admin settings fetch into the background sync framework. The base class
 * captures the WT_SETTING_GET op and WtSyncService.adminSettingSync at construction. A matching
 * response is converted here and passed to that cache, or to the empty handleRsp hook if the cache
 * was null.
 */
package com.garsadex.pocket.demote;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingGetReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingGetRsp;
import com.garsadex.pocket.worktrack.pojo.WtSettingAdmin;
import com.garsadex.pocket.worktrack.sync.WtSyncService;

public class DemoteWorkTrackAdminSettingModule extends DemoteSyncBaseModule<PB_WtSettingGetReq, PB_WtSettingGetRsp> {

    @Override
    protected void consumeRsp(PB_WtSettingGetRsp pb_wtSettingGetRsp) {
        handleRsp(pb_wtSettingGetRsp);
    }

    @Override
    protected CallbackInfo toCallbackInfo(PB_WtSettingGetRsp pb_wtSettingGetRsp) {

        return buildCallbackInfo(pb_wtSettingGetRsp);
    }

    @Override
    protected PB_WtSettingGetReq createRequest() {
        // buildSyncParam uses this only when the cache is absent or returns no message.
        return emptyRequest();
    }

    @Override
    protected ConfigCache getService() {
        // This is evaluated during base construction, so the value of this static field at that
        // moment fixes where responses go.
        return WtSyncService.adminSettingSync;
    }

    protected com.garsadex.pocket.common.callback.Callback.CallbackInfo buildCallbackInfo(PB_WtSettingGetRsp rsp) {
        CallbackInfo info = new CallbackInfo<>();
        if (rsp == null) {
            info.error = true;
            // A null response is reported as EMPTY_RESULT. On success the setting is converted
            // with WtSettingAdmin.fromPb before being cached.
            info.errorCode = ErrorCodes.EMPTY_RESULT;
        } else if (rsp.result != null && rsp.result.intValue() < 0) {
            //有错误code为错误
            info.error = true;
            // Any negative result, such as -5, is copied as errorCode -5; null or non-negative
            // results count as success.
            info.errorCode = rsp.result.intValue();
        } else {
            info.error = false;
            // Only the nested setting is converted, not the response envelope.
            info.data = WtSettingAdmin.fromPb(rsp.setting);
        }
        return info;
    }

    @Override
    protected int defaultOpCode() {
        return ProtocolCodes.WT_SETTING_GET;
    }

    protected PB_WtSettingGetReq emptyRequest() {
        return null;
    }

    protected void handleRsp(PB_WtSettingGetRsp rsp) {
    }

    @Override
    public String toString() {
        return "DemoteWorkTrackAdminSettingModule{}" + super.toString();
    }
}
