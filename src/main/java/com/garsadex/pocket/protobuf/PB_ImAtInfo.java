package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * At (mention) information
 * 
 */
public final class PB_ImAtInfo extends Message {

    /** PID */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long               pid;
}
