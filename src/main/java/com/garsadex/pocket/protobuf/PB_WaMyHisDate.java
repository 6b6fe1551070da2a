/*
 * Wire message pairing an INT64 date with an INT64 id; both are optional, so either may decode as
 * null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaMyHisDate extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long id;
}
