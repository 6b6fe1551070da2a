/*
 * Message bundling one PB_WaPosition, a DOUBLE deviation_value, repeated PB_WaAutoSignData and
 * PB_WaWifiInfo entries, and an INT32 location_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaAutoSignInfo extends Message {

    @ProtoField(tag = 1)
    public PB_WaPosition position;

    @ProtoField(tag = 2, type = Datatype.DOUBLE)
    public Double deviation_value;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WaAutoSignData> datas;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WaWifiInfo> wifi_infos;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer location_type;

    /**
     * Repeated PB_WaPosition list at tag 6, kept apart from the single position at tag 1.
     */
    @ProtoField(tag = 6, label = Label.REPEATED)
    public List<PB_WaPosition> positions;
}
