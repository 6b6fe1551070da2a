/*
 * Settings message with repeated INT64 pids and gids, an INT32 frequency and an INT32 version;
 * PB_WtSettingGetRsp, PB_WtSettingModifyReq and PB_WtSettingCreateReq each carry one.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtSetting extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer frequency;
    
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer version;
    
}
