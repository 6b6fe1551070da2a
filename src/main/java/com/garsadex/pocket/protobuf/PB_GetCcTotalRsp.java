/*
 * Wire protobuf message with an int32 result, a repeated list of nested PB_Record entries and an
 * int64 earliest_day; each PB_Record holds a day, two int32 counts and a read flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCcTotalRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Record> daycnts;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long earliest_day;

    public static final class PB_Record extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long day;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer pscount;

        @ProtoField(tag = 3, type = Datatype.INT32)
        public Integer lwcount;

        /**
         * A Boolean that is not set stays null, so unboxing it directly, for example in an if,
         * throws NullPointerException.
         */
        @ProtoField(tag = 4, type = Datatype.BOOL)
        public Boolean read;
    }
}
