/*
 * Request holding one INT32 version, matching the version field of PB_WtSetting.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSettingGetReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer version;

}
