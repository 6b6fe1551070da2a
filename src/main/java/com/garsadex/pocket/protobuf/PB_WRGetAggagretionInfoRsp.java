/*
 * Wire response holding a 32-bit result and a single 64-bit aggagretion_info value under tags 1
 * and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRGetAggagretionInfoRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long aggagretion_info;

}
