/*
 * Request carrying did, an INT32 optype and a repeated list of embedded PB_RstPermit messages.
 * Every field is optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstSetPermitsReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer optype;
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_RstPermit> permits;
}
