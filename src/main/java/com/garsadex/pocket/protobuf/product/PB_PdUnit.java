/*
 * Wire message for one entry with an int64 id, a string name and an int32 sid; PB_PdUnitDoc
 * carries a list of these.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 销售单位<br>
 */
public final class PB_PdUnit extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer sid;

}
