/*
 * Wire message for one property: an int64 id, name and value strings, and int32 disable, sid, off,
 * is_system and check fields; PB_PdPropDoc holds a list of them.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdProp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2 , type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 3 , type = Datatype.STRING)
    public String value;

    /**
     * Typed as int32 rather than bool, so this class does not restrict the values.
     */
    @ProtoField(tag = 4 , type = Datatype.INT32)
    public Integer disable;

    @ProtoField(tag = 5 , type = Datatype.INT32)
    public Integer sid;

    @ProtoField(tag = 6 , type = Datatype.INT32)
    public Integer off;

    @ProtoField(tag = 7 , type = Datatype.INT32)
    public Integer is_system;

    @ProtoField(tag = 8 , type = Datatype.INT32)
    public Integer check;
}
