/*
 * Wire message pairing int32 year and month fields at tags 1 and 2; nothing here checks their
 * ranges.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdYearMonth extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer year;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer month;

}
