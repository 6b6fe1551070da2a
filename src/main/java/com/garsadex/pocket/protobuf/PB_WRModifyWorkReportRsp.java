/*
 * Wire response with a 32-bit result and a 32-bit version under tags 1 and 2; unlike the create
 * response, it has no work_report_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRModifyWorkReportRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

}
