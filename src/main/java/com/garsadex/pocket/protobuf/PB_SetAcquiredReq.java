/*
 * Carries an int32 cid, a string discount_id and an int64 end_time; all three are optional, so
 * each may be null after decoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_SetAcquiredReq extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer cid;
    @ProtoField(tag = 2, type = STRING) public String discount_id;
    @ProtoField(tag = 3, type = INT64) public Long end_time;
}
