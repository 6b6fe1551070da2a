/*
 * Wire request wrapping one nested PB_WorkReport message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRModifyWorkReportReq extends Message {

    @ProtoField(tag = 1)
    public PB_WorkReport workreport;

}
