/*
 * Kinds of server push, stored in PB_SdRemindPush.push_type as 1 or 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdRemindPushType {
    @ProtoEnum(1) SD_REMIND_PUSH_NUM, // 推送未读数量
    @ProtoEnum(2) SD_REMIND_PUSH_INFO //推送日程的信息
}
