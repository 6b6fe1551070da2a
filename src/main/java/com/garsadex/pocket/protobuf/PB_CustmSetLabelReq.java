/*
 * Request that sets customer labels by sending a whole label document, which must be present.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求设置客户标签
 */
public final class PB_CustmSetLabelReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmLabelDoc lbl_doc;			/* 必须要有 */
    
}
