/*
 * Analysis request pairing an embedded PB_ScFilterCond with an INT64 version; both fields are
 * optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScAnalysisReq extends Message {
    @ProtoField(tag = 1)
    public PB_ScFilterCond cond;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long version;
}
