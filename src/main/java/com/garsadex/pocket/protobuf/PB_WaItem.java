/*
 * Wire protobuf message for one item. It holds a required PB_WaInfo, begin and end PB_WaSignResult
 * states with their INT64 sign times, a begin order id, and a repeated PB_WaSignResultItem list.
 * Boxed fields read as null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaItem extends Message {

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public PB_WaInfo wa_info;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_WaSignResult begin_work_res;

    @ProtoField(tag = 3, type = Datatype.ENUM)
    public PB_WaSignResult end_work_res;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long begin_work_sign_time;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long end_work_sign_time;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long begin_work_sign_order_id;

    /**
     * Tag numbers, not the order of fields in the class, identify fields on the wire, so changing
     * 10 breaks decoding with peers.
     */
    @ProtoField(tag = 10, label = Label.REPEATED)
    public List<PB_WaSignResultItem> sign_results;
}
