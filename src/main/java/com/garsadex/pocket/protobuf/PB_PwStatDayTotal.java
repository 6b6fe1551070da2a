/*
 * Wire protobuf message pairing an INT32 stat_type with a repeated list of PB_PwUserClock
 * messages, users.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwStatDayTotal extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer stat_type;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwUserClock> users;

}
