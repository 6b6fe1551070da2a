/*
 * Reply to the per-group statistics: an error code and one entry for each group. The nested
 * message pairs a group id with its number of customers or contacts.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStatByGroupsRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer                      result;           /* 错误码 */
    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_CustmStatGroups> stats;            /* 各组统计结果 */
    
    
    /**
     * Static nested message, so an entry can be built without an outer reply instance.
     */
    public static final class PB_CustmStatGroups extends Message {
        
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long gid;   /* 组id */
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long num;       /* 根据type设定，如果是NT_X_IN_CUSTM，则为客户数目;如果为NT_X_IN_CONTACT,则为联系人数目 */
    }
    
}
