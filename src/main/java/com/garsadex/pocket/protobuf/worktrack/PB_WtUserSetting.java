/*
 * One user's setting entry, made up of a pid, an INT32 upload_location (the same field
 * PB_WtUserSetSettingReq sends), and a manager_pid.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUserSetting extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer upload_location;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long manager_pid;

}
