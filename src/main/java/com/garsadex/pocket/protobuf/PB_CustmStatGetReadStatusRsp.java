/*
 * Reply with a status code and a list of time conditions, whose read field gives 0 for unread or 1
 * for read.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStatGetReadStatusRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;            /* 返回状态 */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CustmStatTimeCond> time_conds;              /* 应答的时间列表 */
    
}
