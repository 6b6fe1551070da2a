/*
 * File metadata message: a required hash plus an optional type string, an int64 size and a
 * free-form info string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String hash;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String type;

    /**
     * The size is int64, so sizes beyond 2147483647 bytes fit without overflow.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long size;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String info;
}
