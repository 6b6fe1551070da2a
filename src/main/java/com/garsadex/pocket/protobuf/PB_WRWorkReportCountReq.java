/*
 * Request carrying a repeated list of INT64 dids at tag 1; the list may be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRWorkReportCountReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dids;
}
