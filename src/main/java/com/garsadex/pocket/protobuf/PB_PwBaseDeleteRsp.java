/*
 * Wire response carrying the integer result of deleting a base setting.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseDeleteRsp extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
}
