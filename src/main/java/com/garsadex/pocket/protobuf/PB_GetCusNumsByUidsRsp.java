/*
 * Wire protobuf message with an int32 result and a repeated list of nested PB_Num entries, each
 * with a required int64 uid and an optional int32 num.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCusNumsByUidsRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Num> nums;

    public static final class PB_Num extends Message {

        /**
         * Keyed by uid, where the PB_Num classes of the by-conditions and by-times messages are
         * keyed by id.
         */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long uid;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer num;
    }
}
