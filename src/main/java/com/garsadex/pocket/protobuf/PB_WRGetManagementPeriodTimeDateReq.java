/*
 * Wire request with a 64-bit pid, a 32-bit type and a start_date/end_date pair of 64-bit values
 * under tags 1 to 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRGetManagementPeriodTimeDateReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long end_date;

}
