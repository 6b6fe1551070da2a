/*
 * Wire message of counts for one date. The date is required; the result and the three counters for
 * business travel, field personnel and other are optional INT32 values that read as null when
 * absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaOutStatSum extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long date;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer business_travel;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer field_personnel;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer other;
}
