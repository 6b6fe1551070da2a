/*
 * Request with a repeated INT64 pids list, the same field type and tag as pids in PB_WtSetting.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetSettingReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

}
