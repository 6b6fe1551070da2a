/*
 * Wire protobuf message with an int32 result, a repeated int64 list named dels and a repeated list
 * of PB_CusTalk messages named talks.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCusTalksRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dels;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_CusTalk> talks;

}
