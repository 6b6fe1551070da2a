/*
 * Request carrying only a repeated INT64 pids list under tag 1; no field is REQUIRED, so an empty
 * list is allowed.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetPrvlgLookUpPidsReq extends Message {

    @ProtoField(label = Message.Label.REPEATED, tag = 1, type = Message.Datatype.INT64)
    public List<Long> pids;

}
