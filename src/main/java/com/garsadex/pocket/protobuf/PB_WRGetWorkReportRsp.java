/*
 * Wire response with a 32-bit result and one nested PB_WorkReport message under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRGetWorkReportRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_WorkReport workreport;

}
