package com.garsadex.pocket.acl.net;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncReq;
import com.garsadex.pocket.protobuf.PB_PrvlgManSyncRsp;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.io.InputStream;

/**
 * 管理权限同步 (ACL_SYNC) 的请求与应答: 请求为当前企业和用户的 PB_PrvlgManSyncReq, 应答
 * PB_PrvlgManSyncRsp 原样交给回调 (info.data), 由 PrivilegeChecker.handleAclResult 保存.
 */
public class AclCodec {

    private AclCodec() {
    }

    /** 当前企业 (did)、当前用户 (pid) 的同步请求. */
    public static PB_PrvlgManSyncReq buildSyncRequest() {
        PB_PrvlgManSyncReq req = new PB_PrvlgManSyncReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        return req;
    }

    /** 解析同步应答; 结果为负时回调错误码, 否则 info.data 为应答. */
    public static void parseSyncResponse(InputStream in, Callback callback) throws IOException {
        PB_PrvlgManSyncRsp rsp = new Wire().parseFrom(in, PB_PrvlgManSyncRsp.class);
        if (rsp == null) {
            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
        } else if (rsp.result != null && rsp.result < 0) {
            CallbackUtils.errorCallback(callback, rsp.result.intValue());
        } else {
            CallbackUtils.successCallback(callback, rsp);
        }
    }
}
