/*
 * Reply to a nearby-customer request. scope_custms holds customers paired with a computed
 * distance, and custms holds further customers to update, which its comment says are applied
 * first. del_cids names local nearby customers to remove, and total carries a count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 附近客户返回
 */
public final class PB_CustmNearByRsp extends Message {

    /**
     * 0：成功
     * 1：失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 更新列表(经过计算后的可见距离)
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CustmScoped> scope_custms;
    /**
     * 需要更新的附近客户（先更新这里的，根据范围限制来，防止和经过计算的重复）
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Customer> custms;
    /**
     * 需要删除的本地附近客户编号
     */
    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> del_cids;
    /**
     * 总计
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer total;

    /**
     * Wraps one PB_Customer with its distance as a double. The request's radius, by contrast, is
     * whole meters.
     */
    public static final class PB_CustmScoped extends Message {

        /**
         * 用户姓名（包含用户编号）
         */
        @ProtoField(tag = 1)
        public PB_Customer custm;
        /**
         * 和客户的距离
         */
        @ProtoField(tag = 2, type = Datatype.DOUBLE)
        public Double distance;
    }
}
