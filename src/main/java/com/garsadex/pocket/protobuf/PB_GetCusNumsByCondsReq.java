/*
 * Wire protobuf message whose only field is a repeated list of nested PB_Cond entries, each with a
 * required int64 id and optional did, uid, stime and etime.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCusNumsByCondsReq extends Message {

    /**
     * No field here carries tag 1, so a peer that sends tag 1 has it skipped as an unknown field.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Cond> conds;

    public static final class PB_Cond extends Message {

        /**
         * Required: proto2 demands this field in every encoded PB_Cond.
         */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long id;

        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long did;

        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long uid;

        @ProtoField(tag = 4, type = Datatype.INT64)
        public Long stime;

        @ProtoField(tag = 5, type = Datatype.INT64)
        public Long etime;

    }
}
