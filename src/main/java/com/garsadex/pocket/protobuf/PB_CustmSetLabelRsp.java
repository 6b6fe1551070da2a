/*
 * Reply to setting labels: an error number and a label document, which on failure carries the
 * server's latest version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置标签回复
 */
public final class PB_CustmSetLabelRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;        /* 错误号 */
    @ProtoField(tag = 2)
    public PB_CustmLabelDoc lbl_doc;        /* 错误号显示00:不成功，并返回最新的服务器版本 */
    
}
