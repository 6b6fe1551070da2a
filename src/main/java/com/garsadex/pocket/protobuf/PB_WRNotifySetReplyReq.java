/*
 * Request pairing a workreport_id with a reply_status; reply_status is a plain INT32, not an enum
 * field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRNotifySetReplyReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long workreport_id;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer reply_status;
}
