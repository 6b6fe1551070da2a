/*
 * Reply to the multi-count request: an error code and a repeated int64 list holding one count for
 * each submitted condition.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStatGetMultiNumbersRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer        result;           /* 错误码 */
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> count;            /* 每个查询条件对应的数量 */
    
}
