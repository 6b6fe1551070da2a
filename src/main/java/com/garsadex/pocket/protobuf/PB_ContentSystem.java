/*
 * System message body: a required SystemMsgType enum value and a repeated list of PB_SysUserInfo
 * entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;

/**
 * 系统消息具体内容
 */
public final class PB_ContentSystem extends Message
{
    @ProtoField(tag = 1, type = ENUM, label = Label.REQUIRED)
    public SystemMsgType type;

    /**
     * Repeated, so this list may be empty even when type is set.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_SysUserInfo> infos;

}
