/*
 * Message combining a PB_WaType, a nested PB_WaTime, a PB_WaStatus and an INT32 index, at tags 1
 * to 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaBaseInfo extends Message {

    @ProtoField(tag = 1, type = Datatype.ENUM)
    public PB_WaType type;

    @ProtoField(tag = 2)
    public PB_WaTime time;

    @ProtoField(tag = 3, type = Datatype.ENUM)
    public PB_WaStatus status;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer index;
}
