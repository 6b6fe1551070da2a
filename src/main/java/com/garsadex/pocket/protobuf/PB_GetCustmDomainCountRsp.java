/*
 * Wire protobuf message with an int32 result and a repeated list of nested PB_Num entries, each
 * holding an optional int64 did and an optional int32 count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCustmDomainCountRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Num> nums;

    public static final class PB_Num extends Message {

        /**
         * Optional here, unlike the required keys of other PB_Num classes, so an entry can arrive
         * with did null.
         */
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long did;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer count;
    }
}
