/*
 * Upload sources for PB_SdRemindSynReq.syn_type, sent as wire values 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdRemindSynType {
    @ProtoEnum(1) SD_ENTRY_TYPE_REMIND,//传递的是提醒的创建的数据
    @ProtoEnum(2) SD_ENTRY_TYPE_CUSTM,//传递的是客户的（相关提醒的）数据
    @ProtoEnum(3) SD_ENTRY_TYPE_LEGWRK//传递的是代办列表的数据
}
