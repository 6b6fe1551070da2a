/*
 * Wire message for one person's sign submission and the required payload of PB_WaSignReq. It
 * requires an id and a PB_WaType, then optionally carries position, unique code, sign time,
 * attachment reasons, order id, auto-sign flag, out category, index, Wi-Fi info, location type and
 * bound info.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaPersonSign extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long id;

    @ProtoField(tag = 2, type = Datatype.ENUM, label = Label.REQUIRED)
    public PB_WaType type;

    @ProtoField(tag = 3)
    public PB_WaPosition position;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public String unique_code;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long sign_wa_time;

    @ProtoField(tag = 6, label = Label.REPEATED)
    public List<PB_Attachment> reason;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long order_id;

    @ProtoField(tag = 8, type = Datatype.BOOL)
    public Boolean auto_sign;

    @ProtoField(tag = 9, type = Datatype.ENUM)
    public PB_WaOutType out_type;

    @ProtoField(tag = 10, type = Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 11)
    public PB_WaWifiInfo wifi_info;

    /**
     * Plain INT32 rather than the PB_WaLocationType enum, so any number decodes here. The enum's
     * getValue yields only 0 or 1.
     */
    @ProtoField(tag = 12, type = Datatype.INT32)
    public Integer location_type;

    @ProtoField(tag = 13)
    public PB_WaBoundInfo bound_info;
}
