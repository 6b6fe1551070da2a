/*
 * Wire protobuf request carrying a repeated list of INT64 pids under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserGetReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

}
