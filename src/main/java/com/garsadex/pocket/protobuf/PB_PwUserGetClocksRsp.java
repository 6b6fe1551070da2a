/*
 * Wire protobuf response pairing an INT32 result with a repeated list of PB_PwClock messages,
 * clocks.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserGetClocksRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwClock> clocks;

}
