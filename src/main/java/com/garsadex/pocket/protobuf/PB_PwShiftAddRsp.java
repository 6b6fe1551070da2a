/*
 * Wire protobuf message holding an INT32 result with an INT64 sf_id, an INT32 version and two
 * strings, name and color, under tags 1 to 5.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftAddRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long sf_id;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public String color;

}
