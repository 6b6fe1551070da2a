/*
 * Detail request carrying did, pid, a ticket string and a repeated INT64 ids list.
 * PB_SalaryDetailGetRsp answers with PB_SalaryDetailRecord entries, each holding an INT64 id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalaryDetailGetReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String ticket;

    @ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> ids;
}
