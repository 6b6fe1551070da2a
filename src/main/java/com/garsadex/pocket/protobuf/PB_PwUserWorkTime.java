/*
 * Wire protobuf message with three INT64 values, pid, date and work_time, under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwUserWorkTime extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long work_time;

}
