/*
 * Wire response with an overall int32 result and a repeated list of nested PB_Result entries. Each
 * entry pairs an int64 psid with its own int32 result.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmDeletePublicSeaRsp extends Message {

    public static final class PB_Result extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long psid;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer result;

    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_Result> results;

}
