/*
 * Wire protobuf message with six optional fields: a count and prev_day pair, an stime and etime
 * pair, a Boolean isreport, and a nested PB_Type enum whose values BY_COUNT and BY_TIME encode as
 * 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class PB_GetCcTotalReq extends Message {

    /**
     * Declared first but tagged 2; the encoding follows the tag, so reordering fields in source
     * changes nothing, while changing a tag does.
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long prev_day;

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 3, type = Datatype.ENUM)
    public PB_Type type;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long stime;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long etime;

    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean isreport;

    public enum PB_Type {
        @ProtoEnum(0)
        BY_COUNT,
        @ProtoEnum(1)
        BY_TIME;
    }
}
