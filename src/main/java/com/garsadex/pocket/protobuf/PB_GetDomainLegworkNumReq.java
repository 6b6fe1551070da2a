/*
 * Wire protobuf message with one repeated int64 list, dids, under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetDomainLegworkNumReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dids;

}
