/*
 * Wire response returning an INT32 result, an INT32 ver and an INT64 modify_time, with the same
 * tags as PB_ModLegworkRsp.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_ModCusTalkRsp extends Message {

    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(tag = 2, type = INT32)
    public Integer ver;

    @ProtoField(tag = 3, type = INT64)
    public Long modify_time;
}
