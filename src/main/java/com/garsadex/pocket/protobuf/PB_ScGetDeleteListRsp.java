/*
 * Response page of deleted sales chances; next_scid supplies start_scid for the following
 * PB_ScGetDeleteListReq. total_count is a uint32 held in a Java Integer, so values above
 * 2147483647 read as negative.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetDeleteListRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 已删除的销售机会
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SalesChance> sc_infos;

    /**
     * 总共得个数
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public Integer total_count;

    /**
     * 下次开始得scid
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long next_scid;

}
