/*
 * Two string fields, url_param and post_body, tagged 1 and 2. Neither has a REQUIRED label, so
 * either may be left unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/* 审批代理http请求 */
public final class PB_WorkflowProxyReq extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String url_param; // url参数字符串
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String post_body; // post请求内容
}
