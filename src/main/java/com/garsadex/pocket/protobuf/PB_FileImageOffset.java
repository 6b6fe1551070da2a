package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The crop of an uploaded image: its corner and size in pixels.
 */
public final class PB_FileImageOffset extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer x;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer y;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer w;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer h;
}
