/*
 * Request that sets customer types by sending a type document, which must be present.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求设置客户类型
 */
public final class PB_CustmSetTypeReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmTypeDoc ctypes;			/* 必须要有 */
    
}
