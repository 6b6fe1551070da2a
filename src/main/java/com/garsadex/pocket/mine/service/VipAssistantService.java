/*
 * Sends requests to the server about the company's VIP assistant. fetchVipAssistant asks for the
 * current company's assistants and reports the first one. recordContact tells the server that the
 * current user contacted a given assistant. Both methods run on one shared background thread, so
 * requests go out in call order, and both use the server type derived from the get-assistant code.
 */
package com.garsadex.pocket.mine.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.vo.VipAssistantVo;
import com.garsadex.pocket.protobuf.PB_DcGetVipAssistantReq;
import com.garsadex.pocket.protobuf.PB_DcGetVipAssistantRsp;
import com.garsadex.pocket.protobuf.PB_DcVipAssistantConsultReq;
import com.garsadex.pocket.protobuf.PB_DcVipAssistantConsultRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 企业的 VIP 专属客服 (助手): 查询 (PB_DcGetVipAssistant) 与咨询记录 (PB_DcVipAssistantConsult),
 * 在后台线程上发往服务端.
 */
public final class VipAssistantService {

    private static final String TAG = "VipAssistantService";
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.DC_GET_VIP_ASSISTANT);
    /**
     * Shared by both methods, so a slow fetch delays a later record call.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private VipAssistantService() {
    }

    /** 当前企业的 VIP 助手; 成功时 info.data 为 VipAssistantVo (企业没有助手时为 null). */
    public static void fetchVipAssistant(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_DcGetVipAssistantRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_DcGetVipAssistantReq req = new PB_DcGetVipAssistantReq();
                        // The company id is read when the request is built on the worker thread,
                        // not when fetch is called.
                        req.did = MoaApplication.getInstance2().getCurrentDid();
                        return req;
                    }

                    @Override
                    public void onResponse(PB_DcGetVipAssistantRsp rsp) throws IOException {
                        // A null reply reports the empty-result code. A negative result is passed
                        // on as the error code itself, e.g. -3 reaches the callback as -3. A
                        // missing result counts as success.
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            // Only the first assistant is used; a null or empty list succeeds with
                            // null data.
                            CallbackUtils.successCallback(callback, rsp.assistants == null || rsp.assistants.isEmpty()
                                    ? null : VipAssistantVo.fromPb(rsp.assistants.get(0)));
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.DC_GET_VIP_ASSISTANT, callback);
            }
        });
    }

    /** 记下用户联系了该助手 (打电话/QQ). */
    public static void recordContact(final long vipId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_DcVipAssistantConsultRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_DcVipAssistantConsultReq req = new PB_DcVipAssistantConsultReq();
                        req.did = MoaApplication.getInstance2().getCurrentDid();
                        // The user id is also read when the request is built.
                        req.pid = MoaApplication.getInstance2().getCurrentUserId();
                        req.vip_id = vipId;
                        return req;
                    }
                }.send(SERVER_TYPE, ProtocolCodes.DC_VIP_ASSISTANT_CONSULT, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // Success needs no action; a failure is only logged, with no retry.
                        if (info.error) {
                            AppLogger.warn(TAG, "vip consult not recorded, vip=" + vipId + " error=" + info.errorCode);
                        }
                    }
                });
            }
        });
    }
}
