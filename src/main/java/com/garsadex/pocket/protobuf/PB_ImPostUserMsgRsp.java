/*
 * Wire reply with an INT32 result, a 64-bit msg_id and an INT32 flag, laid out tag for tag like
 * PB_ImPostGroupMsgRsp.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImPostUserMsgRsp extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT64)
	public Long msg_id;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer flag;

}
