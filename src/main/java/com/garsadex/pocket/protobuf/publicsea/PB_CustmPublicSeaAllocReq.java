/*
 * Wire request pairing one int64 cid with a repeated list of int64 pids, so a single call can name
 * several pids.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 公海分配客户<br>
 */
public final class PB_CustmPublicSeaAllocReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long cid;

    @ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
    public List<Long> pids;

}
