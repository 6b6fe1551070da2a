/*
 * Wire protobuf request carrying a repeated list of PB_Time windows, so several start and end
 * ranges travel in one message.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsDataGetByTimesReq extends Message {

    //Time slot
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Time> time_slots;

    /**
     * Nested message pairing two INT64 times, one instance per window.
     */
    public static final class PB_Time extends Message {

        // start time
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long stime;

        // end time
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long etime;

    }
}
