/*
 * Reply with an overall INT32 result and a repeated status_result list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalarySetReadStatusRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SalarySetReadStatusResult> status_result;

    /**
     * Nested entry pairing one record_id with its own INT32 result. That result is a separate
     * field from the outer result, so the two values can differ.
     */
    public static final class PB_SalarySetReadStatusResult extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public Integer result;
        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long record_id;
    }
}
