/*
 * One analysis row: an INT32 scstep and count, a DOUBLE price_sum, and an embedded
 * PB_SalesChanceStep as step_info, whose own scstep is also INT32.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScAnalysisResult extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer scstep;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer count;
    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public Double price_sum;
    @ProtoField(tag = 4)
    public PB_SalesChanceStep step_info;
}
