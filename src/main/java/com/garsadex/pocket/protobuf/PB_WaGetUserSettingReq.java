/*
 * Request with optional did and pid, an optional sign_type enum and an old_auto_sign flag; no
 * field is REQUIRED, so all four may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGetUserSettingReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public PB_WaSignType sign_type;

    @ProtoField(tag = 4, type = Message.Datatype.BOOL)
    public Boolean old_auto_sign;
}
