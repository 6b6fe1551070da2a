/*
 * Request with two INT64 fields, buy_pid and expiry_time, at tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaBoundAwokeReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long buy_pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long expiry_time;
}
