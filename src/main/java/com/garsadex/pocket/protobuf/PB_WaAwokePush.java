/*
 * Push message with an awoke_desc string, an awoke_wa_type from the PB_WaType enum, and an INT32
 * index.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaAwokePush extends Message {

    @ProtoField(tag = 1, type = Datatype.STRING)
    public String awoke_desc;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_WaType awoke_wa_type;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer index;
}
