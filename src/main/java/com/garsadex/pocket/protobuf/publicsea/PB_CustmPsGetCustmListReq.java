/*
 * Wire request for a page of customer entries. It carries a repeated PB_Local list of cid and ver
 * pairs, an optional PB_CustmFilter, and the paging fields count, sort_key, last_custmid and skip.
 * It also has psid, psver and an isdefault flag. With count=20 and skip=3, the first 60 filtered
 * entries are skipped. local and filter are declared last but hold tags 1 and 2, so Java order is
 * not wire order.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.garsadex.pocket.protobuf.PB_CustmFilter;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmPsGetCustmListReq extends Message {

    public static final class PB_Local extends Message {

        /**
         * cid is marked REQUIRED, unlike every other field in this document.
         */
        @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
        public Long cid;

        /**
         * 如果填0，那么认为是没有该客户的
         */
        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer ver;

    }

    /**
     * 用于分页
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;

    /**
     * 用于分页
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long sort_key;

    /**
     * 通过last_custmid跳过已经过滤的客户id
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long last_custmid;

    /**
     * 使用skip时， 筛选后的客户列表， 需要前端跳过前面count*skip个客户<br>
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer skip;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long psid;

    @ProtoField(tag = 8, type = Datatype.INT64)
    public Long psver;

    /**
     * 0或null：否<br>
     * 1：是 <br>
     */
    @ProtoField(tag = 9, type = Datatype.INT32)
    public Integer isdefault;

    /**
     * id加上客户版本时，查询时非必要信息
     */
    @ProtoField(label = Label.REPEATED, tag = 1)
    public List<PB_Local> local;

    @ProtoField(tag = 2)
    public PB_CustmFilter filter;

}
