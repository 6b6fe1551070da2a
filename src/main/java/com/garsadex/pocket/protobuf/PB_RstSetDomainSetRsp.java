/*
 * Reply with an INT32 result and an INT32 udversion. It also returns an embedded PB_DomainSet, the
 * same type the request sends.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstSetDomainSetRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer udversion;
    @ProtoField(tag = 3)
    public PB_DomainSet set;
}
