/*
 * Reply to a domain lookup: an int32 result code plus the domain and the server as embedded
 * messages, either of which may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SrvmapDomainFindRsp extends Message {
    @ProtoField(type = Datatype.INT32, tag = 1)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_SrvmapDomain smdom;

    @ProtoField(tag = 3)
    public PB_SrvmapServer smsrv;
}
