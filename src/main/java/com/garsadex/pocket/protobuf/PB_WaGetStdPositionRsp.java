/*
 * Response with an INT32 result code, one PB_WaPosition in std_position (tag 2) and a repeated
 * std_positions list of the same type (tag 3).
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetStdPositionRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_WaPosition std_position;

    @ProtoField(label = Message.Label.REPEATED, tag = 3)
    public List<PB_WaPosition> std_positions;

}
