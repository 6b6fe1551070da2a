/*
 * Wire request with a pid, a 64-bit start_id and a UINT32 count held in a Java Integer, so counts
 * past 2147483647 read back negative.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImRoamUserMsgReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long start_id;

    @ProtoField(tag = 3, type = Datatype.UINT32)
    public Integer count;

}
