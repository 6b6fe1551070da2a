/*
 * Wire message for one sign slot's outcome and the element type of PB_WaItem.sign_results. It
 * requires a PB_WaType and optionally carries a PB_WaSignResult and index, then at tags 10 to 12
 * the sign time, order id and INT32 bound_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSignResultItem extends Message {

    @ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REQUIRED)
    public PB_WaType wa_type;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_WaSignResult result;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long sign_time;
    
    @ProtoField(tag = 11, type = Datatype.INT64)
    public Long sign_order_id;

    @ProtoField(tag = 12, type = Datatype.INT32)
    public Integer bound_type;
}
