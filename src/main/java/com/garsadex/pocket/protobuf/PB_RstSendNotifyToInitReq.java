/*
 * Request carrying did, pid, an account string and a type field, all optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstSendNotifyToInitReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String account;
    /**
     * With the ENUM datatype, the constant's ProtoEnum number goes on the wire, not its Java
     * ordinal.
     */
    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public PB_RstInitSmsType type;
}
