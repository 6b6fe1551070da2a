/*
 * Wire protobuf message pairing an INT64 pid with a repeated list of INT64 clock_id values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserClock extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.INT64)
    public List<Long> clock_id;

}
