/*
 * Wire push message carrying four optional INT64 values, did, pid, lwtime and lwid, under tags 1
 * to 4; any of them may be null after decoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_LwCreatePush extends Message {

    @ProtoField(tag = 1, type = INT64)
    public Long did;

    @ProtoField(tag = 2, type = INT64)
    public Long pid;

    @ProtoField(tag = 3, type = INT64)
    public Long lwtime;

    @ProtoField(tag = 4, type = INT64)
    public Long lwid;
}
