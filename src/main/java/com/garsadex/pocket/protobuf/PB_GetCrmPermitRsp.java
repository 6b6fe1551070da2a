/*
 * Wire protobuf message with an int32 result and a repeated list of nested PB_PmtInfo entries,
 * each holding a uid, repeated PB_PmtModule values, repeated pids and gids lists and an int32
 * sortid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCrmPermitRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PmtInfo> perms;

    public static final class PB_PmtInfo extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long uid;

        /**
         * This repeated list sets type to ENUM because the default type is the message kind; each
         * element then goes on the wire as its enum number.
         */
        @ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.ENUM)
        public List<PB_PmtModule> modules;

        @ProtoField(tag = 3, label = Label.REPEATED, type = Datatype.INT64)
        public List<Long> pids;

        @ProtoField(tag = 4, label = Label.REPEATED, type = Datatype.INT64)
        public List<Long> gids;

        @ProtoField(tag = 5, type = Datatype.INT32)
        public Integer sortid;

    }
}
