/*
 * Wire request holding a repeated list of 64-bit wr_ids, encoded under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetWorkReportListIdReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> wr_ids;
}
