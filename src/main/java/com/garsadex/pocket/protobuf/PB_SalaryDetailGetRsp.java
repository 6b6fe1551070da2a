/*
 * Reply with an INT32 result and a repeated list of embedded PB_SalaryDetailRecord messages named
 * records.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalaryDetailGetRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SalaryDetailRecord> records;
}
