/*
 * Sends one workflow proxy protobuf request and turns its reply into a callback result.
 * sendRequest wraps the request in an anonymous ProtoRequest2 whose buildRequest returns it
 * unchanged and whose parseResponse decodes the reply with Wire.
 */
package com.garsadex.pocket.workflow.proto;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyReq;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WorkflowProxy {
    private final String protoName;

    public WorkflowProxy() {
        this.protoName = "WorkflowProto";
    }

    /**
     * 发送工作流代理请求
     * @param request
     * @param callBack
     */
    public void sendRequest(final PB_WorkflowProxyReq request, Callback callBack) {
        // A null request fails at once with INVALID_PARAM, and nothing is sent.
        if (request == null) {
            CallbackUtils.errorCallback(callBack, ErrorCodes.INVALID_PARAM);
        } else {
            new ProtoRequest2() {
                @Override
                public Message buildRequest() {
                    return request;
                }

                @Override
                public void parseResponse(ByteArrayInputStream bais,
                              Callback callback) throws IOException {
                    // 解析
                    PB_WorkflowProxyRsp rsp = new Wire().parseFrom(bais, PB_WorkflowProxyRsp.class);
                    // Reply errors are reported with code -1 rather than the server's own code.
                    if(rsp == null) {
                        CallbackUtils.errorCallback(callback,-1);
                    } else {
                        Integer errorCode = rsp.result;
                        // Only a negative result counts as a failure: a missing result, or zero
                        // and above, counts as success. For example, result 0 delivers resp_data.
                        if(errorCode != null && errorCode < 0) {
                            CallbackUtils.errorCallback(callback,-1);
                        } else {
                            String resp_data = rsp.resp_data;
                            // On success the callback gets error set to false and the raw
                            // resp_data string as its data.
                            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
                            info.error = false;
                            info.data = resp_data;
                            callback.deliver(info);
                        }
                    }
                }
            }.send((short) 6, ProtocolCodes.WORKFLOW_PROXY, callBack);
        }
    }
}
