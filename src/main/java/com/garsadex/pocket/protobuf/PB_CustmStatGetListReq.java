/*
 * Requests one page of customers matching a statistics condition.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取指定类型客户列表
 */
public final class PB_CustmStatGetListReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmStatCond scond;              /* 统计的查询条件 */
    /**
     * Used for paging together with count: each call passes the last customer id it received, and
     * the next page continues after that id.
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long next_custmid;               /* 上一次查询的最后一条客户id */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long count;                          /* 条数 */
    /**
     * 0 表示按create_time 降序排列
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer flag;                        
}
