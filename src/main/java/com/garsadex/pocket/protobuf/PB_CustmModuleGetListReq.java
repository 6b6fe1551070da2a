/*
 * Request for one page of the customer list. The client reports what it already holds in locals as
 * id and version pairs, and selects rows through permit_type, sort_type and current_pos. It pages
 * with last_custmid and sort_key, which carry the last row of the previous page, and with count.
 * The reply type PB_CustmModuleGetListRsp carries updates, deleted ids and an ended flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取本地公海请求
 */
public final class PB_CustmModuleGetListReq extends Message {

    /**
     * 公海客户包含的数据
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Local> locals;
    /**
     * 权限类型，具体见PB_CustmPermitType
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer permit_type;
    /**
     * 位置信息
     */
    @ProtoField(tag = 4)
    public PB_MapPostion current_pos;
    /**
     * 排序方式，见PB_SortType
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer sort_type;
    /**
     * 上次获取的最后一个客户编号
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long last_custmid;
    /**
     * 根据sort_type排序对应sort_type的key
     */
    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long sort_key;
    /**
     * 每次获取的个数
     */
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer count;

    /**
     * One locally held customer, given as its cid and its ver; either field stays null when unset.
     */
    public static final class PB_Local extends Message {

        /**
         * 客户编号
         */
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long cid;
        /**
         * 版本号
         */
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long ver;
    }
}
