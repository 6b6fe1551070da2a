/*
 * Wire request for user settings: repeated PB_WaUserAwokeSetting entries, a PB_WaSignType enum, an
 * auto_sign flag and an INT32 device_type. Every field is optional, so a partial request leaves
 * the others null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSetUserSettingReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_WaUserAwokeSetting> awoke_settings;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_WaSignType sign_type;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean auto_sign;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer device_type;
}
