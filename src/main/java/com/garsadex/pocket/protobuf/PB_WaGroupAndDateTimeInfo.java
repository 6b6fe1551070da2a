/*
 * Message grouping repeated PB_WaGroupInfo and PB_WaBaseInfo lists with one PB_WaRepeat, one
 * PB_WaSelfDefineTime and an optional INT64 id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGroupAndDateTimeInfo extends Message {

    @ProtoField(label = Message.Label.REPEATED, tag = 1)
    public List<PB_WaGroupInfo> group_infos;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaBaseInfo> base_infos;

    @ProtoField(tag = 3)
    public PB_WaRepeat repeat;

    @ProtoField(tag = 4)
    public PB_WaSelfDefineTime self_def_time;

    /**
     * id comes last at tag 5 and is optional here, unlike the REQUIRED id at tag 1 in PB_WaInfo.
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long id;

}
