/*
 * Requests customer statistics for each managed group, filtered by one statistics condition; the
 * results come back in PB_CustmStatByGroupsRsp.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 按客户组统计 -- 我管理的每个客户组都统计一遍，自己下属的部门加起来才是我的客户数，客户总数要去重
 */
public final class PB_CustmStatByGroupsReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmStatCond scond;            /* custm 查询条件 */
    
}
