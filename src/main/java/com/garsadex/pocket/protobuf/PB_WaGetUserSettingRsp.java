/*
 * Response with an INT32 result code, a repeated list of PB_WaUserAwokeSetting, an INT32
 * relate_wa_sign_type and a boolean auto_sign flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetUserSettingRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    // 用户的签到唤起设置
    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaUserAwokeSetting> awoke_settings;

    /**
     * relate_wa_sign_type is a raw INT32, not a PB_WaSignType enum, so any 32-bit value can arrive
     * here.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer relate_wa_sign_type;

    // 用户是否允许自动签到
    @ProtoField(tag = 4, type = Message.Datatype.BOOL)
    public Boolean auto_sign;
}
