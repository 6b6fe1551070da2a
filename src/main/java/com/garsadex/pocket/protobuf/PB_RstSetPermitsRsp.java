/*
 * Reply that returns a repeated list of PB_RstPermit entries, the same type the request sends,
 * alongside an INT32 result and an INT32 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstSetPermitsRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_RstPermit> permits;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer version;
}
