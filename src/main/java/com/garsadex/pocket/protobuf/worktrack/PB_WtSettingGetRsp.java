/*
 * Reply to PB_WtSettingGetReq pairing an INT32 result code with one PB_WtSetting.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSettingGetRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_WtSetting setting;

}
