/*
 * Request sending did, pid, an account string and pwd, all optional. The reply returns a ticket
 * string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalaryDetailGetCheckPermitReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
    /**
     * BYTES maps to Wire's ByteString, so this value is raw binary rather than decoded text.
     */
    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public ByteString pwd;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String account;
}
