/*
 * Wire protobuf request wrapping one nested PB_PwUserSet message, user.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwUserSetAutoSignReq extends Message {

    @ProtoField(tag = 1)
    public PB_PwUserSet user;

}
