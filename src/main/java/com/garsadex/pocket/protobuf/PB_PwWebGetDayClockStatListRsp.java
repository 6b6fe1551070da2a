/*
 * Wire protobuf response with an INT32 result and count, a repeated PB_PwShift list, shift, and a
 * repeated list of nested PB_List messages, list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwWebGetDayClockStatListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_PwShift> shift;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_List> list;

    /**
     * Each PB_List pairs an INT64 pid with a nested PB_PwClockDetail; no field declares tag 2, so
     * detail sits at tag 3.
     */
    public static final class PB_List extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long pid;

        @ProtoField(tag = 3)
        public PB_PwClockDetail detail;

    }
}
