/*
 * Push announcing that the permission for one function module has changed.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

/**
权限变更推送
*/
public final class PB_PermitChangePush extends Message {
    @ProtoField(tag = 1, type = ENUM)
    public PB_PmtModule module;// 功能
}
