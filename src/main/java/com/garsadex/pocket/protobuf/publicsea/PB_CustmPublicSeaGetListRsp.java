/*
 * Wire response returning an int32 result, a repeated list of PB_CustmPublicSea under update, a
 * repeated list of int64 ids under dels, and int32 status and ended fields.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 找不到符合条件的，需要删除的，都会放置在dels
 */
public final class PB_CustmPublicSeaGetListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_CustmPublicSea> update;

    @ProtoField(label = Label.REPEATED, tag = 3, type = Datatype.INT64)
    public List<Long> dels;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer status;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer ended;

}
