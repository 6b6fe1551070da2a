/*
 * Wire reply holding only an INT32 result code, which is null when the sender omits it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImLeaveGroupReportRsp extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

}
