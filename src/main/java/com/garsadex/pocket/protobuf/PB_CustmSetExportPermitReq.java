/*
 * Request that sets whether customer data packages may be exported; its single field uses wire tag
 * 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求设置客户数据包导出权限
 */
public final class PB_CustmSetExportPermitReq extends Message {
    
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer allow_export;                /* 是否允许导出客户数据包 */
    
}
