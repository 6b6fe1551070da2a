/*
 * Request with two optional INT64 fields, did and pid, and nothing else.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalaryClearTicketReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
}
