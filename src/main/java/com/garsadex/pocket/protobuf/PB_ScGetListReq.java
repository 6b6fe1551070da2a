/*
 * Filtered, paged list request that also sends the ids and versions the client already holds; the
 * list response returns deleted ids and changed records.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * start_scid anchors the page, skip drops records and count caps how many come back.
 */
public final class PB_ScGetListReq extends Message {

    /**
     * 客户端本次已有的销售机会及版本号
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_ScIdver> sales_chances;

    /**
     * 查询条件
     */
    @ProtoField(tag = 3)
    public PB_ScFilterCond cond;

    /**
     * 查询个数
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer count;

    /**
     * 开始得位置的id
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long start_scid;

    /**
     * 不需要返回的记录数
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer skip;

    /**
     * A separate Java type from PB_ScBatchGetReq.PB_ScIdver despite identical tags, so instances
     * are not interchangeable.
     */
    public static final class PB_ScIdver extends Message {

        /**
         * 销售机会id
         */
        @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
        public Long scid;

        /**
         * 对应销售机会的版本号
         */
        @ProtoField(tag = 2, type = Message.Datatype.INT32)
        public Integer version;

    }

}
