/*
 * Request carrying PB_WtTime entries, one PB_WtSetting and PB_WtUserTime entries;
 * PB_WtSettingCreateRsp answers with times and user_times lists of the same types.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtSettingCreateReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_WtTime> times;

    @ProtoField(tag = 2)
    public PB_WtSetting setting;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WtUserTime> user_times;

}
