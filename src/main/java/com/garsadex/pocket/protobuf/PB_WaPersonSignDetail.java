/*
 * Wire message recording one sign event. It requires a pid and optionally carries time, actual and
 * standard positions, range and time classification, order id, reasons, out category, type, date,
 * mode, index, id, standard time, offset, and Wi-Fi and bound details. It is the repeated element
 * of both PB_WaMyHisDateDetailRsp and PB_WaPersonReportInfo.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaPersonSignDetail extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long sign_wa_time;

    @ProtoField(tag = 3)
    public PB_WaPosition position;

    @ProtoField(tag = 4, type = Datatype.ENUM)
    public PB_WaSignRangeType range_type;

    @ProtoField(tag = 5, type = Datatype.ENUM)
    public PB_WaSignTimeType time_type;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long order_id;

    @ProtoField(tag = 7, type = Datatype.BOOL)
    public Boolean auto_sign;

    @ProtoField(tag = 8, label = Label.REPEATED)
    public List<PB_Attachment> reason;

    @ProtoField(tag = 9, type = Datatype.STRING)
    public String unique_code;

    @ProtoField(tag = 10, type = Datatype.ENUM)
    public PB_WaOutType out_type;

    /**
     * std_position is a single optional PB_WaPosition, while std_positions at tag 26 is a repeated
     * list; nothing here stops both from being set at once.
     */
    @ProtoField(tag = 11)
    public PB_WaPosition std_position;

    @ProtoField(tag = 12, type = Datatype.ENUM)
    public PB_WaType wa_type;

    @ProtoField(tag = 13, type = Datatype.INT32)
    public Integer date;

    @ProtoField(tag = 14, type = Datatype.ENUM)
    public PB_WaMode mode;

    @ProtoField(tag = 15, type = Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 16, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 17, type = Datatype.INT64)
    public Long std_sign_time;

    @ProtoField(tag = 18, type = Datatype.DOUBLE)
    public Double offset;

    /**
     * From here, extra_type, location_type, wifi_sign_match_type, point_type and bound_type are
     * plain INT32 rather than enums, so decoding accepts any number. PB_WaPointType and
     * PB_WaSignBoundType give 0 and 1 through getValue.
     */
    @ProtoField(tag = 19, type = Datatype.INT32)
    public Integer extra_type;

    @ProtoField(tag = 20)
    public PB_WaWifiInfo wifi_info;

    @ProtoField(tag = 21, type = Datatype.INT32)
    public Integer location_type;

    @ProtoField(tag = 22, type = Datatype.INT32)
    public Integer wifi_sign_match_type;

    @ProtoField(tag = 23, type = Datatype.INT32)
    public Integer point_type;

    @ProtoField(tag = 24, type = Datatype.INT32)
    public Integer bound_type;

    @ProtoField(tag = 25)
    public PB_WaBoundInfo bound_info;

    @ProtoField(tag = 26, label = Label.REPEATED)
    public List<PB_WaPosition> std_positions;
}
