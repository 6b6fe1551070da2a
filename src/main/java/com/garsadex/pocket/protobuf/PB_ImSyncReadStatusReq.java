/*
 * Wire request holding a repeated list of 64-bit pids, each encoded under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImSyncReadStatusReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

}
