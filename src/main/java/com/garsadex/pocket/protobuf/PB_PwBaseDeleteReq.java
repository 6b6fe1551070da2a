/*
 * Wire request identifying by b_id the base setting to delete.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseDeleteReq extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
}
