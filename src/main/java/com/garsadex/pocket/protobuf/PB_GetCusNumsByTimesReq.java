/*
 * Wire protobuf message with optional int64 did and uid and a repeated list of nested PB_Time
 * entries, each with a required int64 id and optional stime and etime.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCusNumsByTimesReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long uid;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Time> times;

    public static final class PB_Time extends Message {

        /**
         * Required, so every encoded PB_Time must include an id.
         */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long id;

        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long stime;

        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long etime;

    }
}
