/*
 * Reply to setting customer types: an error number, a type version that rises monotonically from
 * 0, and the type records newly created by the request, sent under field number 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 设置客户类型的回复
 */
public final class PB_CustmSetTypeRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer                        result;           /* 错误号 */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;               /* 种类版本号（0 到 单调递增） */
    
    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_CustmTypeRecord> added;                /* 新建的种类 */
    
}
