/*
 * Send status enum listing processing, failed, done, ACCPET and DENY, with wire values starting at
 * 1, so DS_SEND_STATUS_DONE has ordinal 2 but encodes as 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_DsSendStatus {

    @ProtoEnum(1)
    DS_SEND_STATUS_DEAL,    //处理中

    @ProtoEnum(2)
    DS_SEND_STATUS_ERROR,   //失败

    @ProtoEnum(3)
    DS_SEND_STATUS_DONE,    //成功

    @ProtoEnum(4)
    DS_SEND_STATUS_ACCPET,

    @ProtoEnum(5)
    DS_SEND_STATUS_DENY,

}
