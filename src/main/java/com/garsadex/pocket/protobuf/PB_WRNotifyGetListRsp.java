/*
 * Response carrying an INT32 result code, the INT32 type, an INT64 last_id, a repeated list of
 * PB_WorkReport in wrs, and a repeated list of INT64 ids in dels.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRNotifyGetListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long last_id;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WorkReport> wrs;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dels;
}
