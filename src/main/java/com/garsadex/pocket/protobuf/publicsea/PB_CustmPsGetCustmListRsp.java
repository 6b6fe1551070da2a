/*
 * Wire response returning an int32 result and total, a repeated PB_Customer list under updates, a
 * repeated list of int64 ids under dels, and the nested PB_CustmPublicSea.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmPsGetCustmListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer total;

    /**
     * Tags jump from 2 to 4 here, so tag 3 is unassigned in this message.
     */
    @ProtoField(label = Label.REPEATED, tag = 4)
    public List<PB_Customer> updates;

    @ProtoField(label = Label.REPEATED, tag = 5, type = Datatype.INT64)
    public List<Long> dels;

    @ProtoField(tag = 6)
    public PB_CustmPublicSea ps;

}
