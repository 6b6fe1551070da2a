/*
 * Wire request with an int64 cid, an int64 psid and an int32 type; type is a plain integer, not an
 * enum field.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmPublicSeaGetPeopleReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long cid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long psid;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;

}
