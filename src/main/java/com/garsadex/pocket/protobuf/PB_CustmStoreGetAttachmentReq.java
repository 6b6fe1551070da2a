/*
 * Requests customer data package attachments in a loop, keyed by customer id and by a version that
 * corresponds to min_ver.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 循环获取客户数据包附件的消息体
 */
public final class PB_CustmStoreGetAttachmentReq extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long    custmid;         /* 客户的ID */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;        /* 对应min_ver */
    
}
