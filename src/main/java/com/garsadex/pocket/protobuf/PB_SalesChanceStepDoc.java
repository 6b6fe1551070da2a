/*
 * Collection of PB_SalesChanceStep entries under one INT64 version. PB_ScAnalysisReq also sends an
 * INT64 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalesChanceStepDoc extends Message {
    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_SalesChanceStep> steps;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long version;
}
