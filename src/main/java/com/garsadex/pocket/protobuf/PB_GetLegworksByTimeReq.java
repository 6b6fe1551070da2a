/*
 * Request made of uid and did ids, an INT64 time window, an INT32 count, an INT64 prev_lwtime, a
 * PB_SortType and an INT32 skip; all are optional, so unset ones are null and left off the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworksByTimeReq extends Message {
    
    public enum PB_SortType {
        
        /**
         * 正序
         */
        @ProtoEnum(0)
        FORWARD,
        
        /**
         * 逆序
         */
        @ProtoEnum(1)
        REVERSE
    }
    
    /**
     * 搜索的用户id
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long uid;
    
    /**
     * 搜索的部门id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    
    /**
     * 开始时间
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long stime;
    
    /**
     * 结束时间
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long etime;
    
    /**
     * 最多返回记录的条数
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer count;
    
    /**
     * 接着上次的记录拉取：传上次拉取到的最后一条记录的lwtime
     */
    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long prev_lwtime;
    
    /**
     * 查询排序方式
     */
    @ProtoField(tag = 7, type = Datatype.ENUM)
    public PB_SortType sorttype;
    
    /**
     * 跳过的记录数
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer skip;
    
}
