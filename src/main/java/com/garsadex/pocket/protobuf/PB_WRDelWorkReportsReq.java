/*
 * Wire message holding a list of 64-bit work_report_ids, each encoded as a repeated tag-1 entry.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRDelWorkReportsReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> work_report_ids;

}
