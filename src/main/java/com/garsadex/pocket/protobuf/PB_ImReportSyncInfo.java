/*
 * Wire message carrying a did, a pid and an in_msg_id as 64-bit ids, plus a repeated list of
 * PB_ImReportGroupSyncInfo entries, each giving a gid with its own in_msg_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImReportSyncInfo extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;

	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long in_msg_id;

	@ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_ImReportGroupSyncInfo> group_infos;

}
