/*
 * Wire message for looking up a domain by int64 id, by name, or both; a field left unset stays
 * null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SrvmapDomainFindReq extends Message {
    @ProtoField(type = Datatype.INT64, tag = 1)
    public Long did;

    @ProtoField(type = Datatype.STRING, tag = 2)
    public String dname;
}
