/*
 * Wire request wrapping one PB_PwClock under tag 1 and the client version string under tag 10.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwClockReq extends Message {

    /**
     * 客户端打卡版本号
     */
    @ProtoField(tag = 10, type = Datatype.STRING)
    public String client_version;

    @ProtoField(tag = 1)
    public PB_PwClock clock;
}
