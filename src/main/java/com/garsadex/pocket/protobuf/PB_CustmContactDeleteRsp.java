/*
 * Answers a contact delete request with an overall result code and a list of per-contact results.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_CustmContactDeleteRsp extends Message {
    /**
     * Pairs a result code with the contact it refers to, so callers can match each outcome by
     * contact rather than by list position.
     */
    public static final class PB_Result extends Message {
        @ProtoField(tag = 1, type = INT32)
        public Integer result;

        @ProtoField(tag = 2)
        public PB_CustmRemoveConcatInfo contact;
    }

    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_Result> del_result;
}
