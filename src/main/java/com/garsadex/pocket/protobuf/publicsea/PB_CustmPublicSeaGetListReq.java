/*
 * Wire request carrying a repeated list of PB_LocalPs psid and version pairs, a start_psid, an
 * exclude id and an int32 count. It also has int32 rtype, stype and status fields.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmPublicSeaGetListReq extends Message {

    public static final class PB_LocalPs extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long psid;

        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long version;

    }

    @ProtoField(label = Label.REPEATED, tag = 1)
    public List<PB_LocalPs> pss;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long start_psid;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long exclude;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer rtype;

    /**
     * rtype, stype and status are plain int32, so no enum type constrains their values on the
     * wire.
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer stype;

    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer status;

}
