/*
 * Response placing a repeated INT64 ids list at tag 1 and the INT32 result at tag 2, the reverse
 * of the other responses here.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AddPrivilegeRecordRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> ids;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer result;
}
