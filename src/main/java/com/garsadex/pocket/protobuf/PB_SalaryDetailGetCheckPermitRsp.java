/*
 * Reply with an INT32 result and a ticket string. PB_SalaryDetailGetListReq and
 * PB_SalaryDetailGetReq also declare a ticket field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalaryDetailGetCheckPermitRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String ticket;
}
