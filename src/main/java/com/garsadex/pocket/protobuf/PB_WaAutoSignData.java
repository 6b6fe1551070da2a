/*
 * Message holding an id, a date, a nested PB_WaTime, a PB_WaType enum and an INT32 index.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaAutoSignData extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    /**
     * date is marked REQUIRED in the schema; the other four fields are optional.
     */
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
    public Long date;

    @ProtoField(tag = 3)
    public PB_WaTime wa_time;

    @ProtoField(tag = 4, type = Datatype.ENUM)
    public PB_WaType type;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer index;
}
