/*
 * Wire protobuf message with an int64 day, a repeated gids list, an int32 count, an int64
 * prev_lwtime and an enum field of the nested PB_Type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCcDetailReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long day;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long prev_lwtime;

    @ProtoField(tag = 5, type = Datatype.ENUM)
    public PB_Type type;

    /**
     * The ProtoEnum numbers are what goes on the wire, with MERGE as 0 and NORMAL as 1, so
     * renumbering a constant breaks decoding by any peer that uses the old numbers.
     */
    public enum PB_Type {
        @ProtoEnum(0)
        MERGE,
        @ProtoEnum(1)
        NORMAL;
    }
}
