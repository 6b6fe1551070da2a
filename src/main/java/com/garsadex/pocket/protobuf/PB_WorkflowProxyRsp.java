/*
 * Reply pairing an INT32 result code with resp_data, a string this message does not interpret.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/* 审批代理http请求响应 */
public final class PB_WorkflowProxyRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String resp_data; // 返回数据，任意字符串
}
