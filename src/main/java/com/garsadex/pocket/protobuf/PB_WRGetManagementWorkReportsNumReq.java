/*
 * Wire request with a 32-bit type and isreport, and 64-bit count and start_date values, under tags
 * 1 to 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRGetManagementWorkReportsNumReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long count;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer isreport;

}
