/*
 * Response with an INT32 result, an INT64 lwid under tag 2 and an INT64 publish_time under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AddLegworkRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long lwid;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long publish_time;

}
