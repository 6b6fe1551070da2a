/*
 * Message with a REQUIRED INT64 id and optional fields for repeated base infos, a repeat rule,
 * positions, gids, pid lists, Wi-Fi infos and several scalar settings. PB_WaGetListRsp and
 * PB_WaGetSingleRsp embed it, and it shares the PB_WaBaseInfo, PB_WaRepeat and PB_WaSelfDefineTime
 * types with PB_WaGroupAndDateTimeInfo.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaInfo extends Message{

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long id;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_WaBaseInfo> base_infos;

    @ProtoField(tag = 3)
    public PB_WaRepeat repeat;

    @ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> look_up_pids;

    /**
     * position holds one PB_WaPosition, while positions at tag 22 holds a list of the same type;
     * both can be set in the same message.
     */
    @ProtoField(tag = 5)
    public PB_WaPosition position;

    @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
    public Double deviation_value;

    @ProtoField(tag = 7, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 8, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> exclude_pids;

    @ProtoField(tag = 9)
    public PB_WaSelfDefineTime self_def_time;

    @ProtoField(tag = 10, label = Message.Label.REPEATED)
    public List<PB_WaWifiInfo> wifi_infos;

    /**
     * location_type is a raw INT32 rather than an enum, so its values are not limited to a defined
     * set.
     */
    @ProtoField(tag = 11, type = Message.Datatype.INT32)
    public Integer location_type;

    /**
     * Tags jump from 11 to 17 here and from 22 to 30 at version; decoding matches fields by tag
     * number, not by order, so a new field needs a tag not already used in this message.
     */
    @ProtoField(tag = 17, type = Message.Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 18, type = Message.Datatype.INT64)
    public Long create_pid;

    @ProtoField(tag = 19, type = Message.Datatype.BOOL)
    public Boolean valid;

    /**
     * sign_type is a raw INT32 here, while the request messages carry sign_type as a PB_WaSignType
     * enum.
     */
    @ProtoField(tag = 20, type = Message.Datatype.INT32)
    public Integer sign_type;

    @ProtoField(tag = 21)
    public PB_WaMoreSet more_set;

    @ProtoField(tag = 22, label = Message.Label.REPEATED)
    public List<PB_WaPosition> positions;

    @ProtoField(tag = 30, type = Message.Datatype.INT32)
    public Integer version;

}
