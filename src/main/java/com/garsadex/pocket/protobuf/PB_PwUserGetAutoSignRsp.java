/*
 * Wire protobuf response with an INT32 result and a nested PB_PwUserSet message, user.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwUserGetAutoSignRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_PwUserSet user;

}
