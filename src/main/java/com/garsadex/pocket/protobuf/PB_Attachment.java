/*
 * Wire protobuf message that describes an attachment by id, name, int type and int64 size, with
 * its content and type information carried as raw bytes. All six fields are optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Attachment
 */
public final class PB_Attachment extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;

    /**
     * int64, so sizes above 2147483647 fit without overflowing.
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long size;

    @ProtoField(tag = 5, type = Datatype.BYTES)
    public ByteString value;

    @ProtoField(tag = 6, type = Datatype.BYTES)
    public ByteString typeinfo;

}
