/*
 * Request for a page of deleted sales chances, starting at a given id and limited by a uint32
 * count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetDeleteListReq extends Message {

    /**
     * 开始得id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long start_scid;

    /**
     * 获取个数
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public Integer count;

}
