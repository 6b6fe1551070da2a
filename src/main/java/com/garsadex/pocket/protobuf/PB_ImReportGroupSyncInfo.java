/*
 * Wire entry pairing a gid with an in_msg_id, both REQUIRED 64-bit ids; PB_ImReportSyncInfo
 * carries a list of these.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImReportGroupSyncInfo extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
    public Long in_msg_id;

}
