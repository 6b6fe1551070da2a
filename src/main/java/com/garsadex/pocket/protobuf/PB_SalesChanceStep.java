/*
 * Step description with an INT32 scstep, a name, a DOUBLE percentage and an INT32 deleted. It is
 * embedded as step_info in PB_SalesChance and PB_ScAnalysisResult and listed in
 * PB_SalesChanceStepDoc.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalesChanceStep extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer scstep;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String name;
    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public Double percentage;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer deleted;
}
