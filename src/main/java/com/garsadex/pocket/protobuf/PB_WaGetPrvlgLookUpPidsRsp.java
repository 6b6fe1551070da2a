/*
 * Response with an INT32 result code and a repeated INT64 pids list, the same shape of list that
 * PB_WaGetPrvlgLookUpPidsReq sends.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetPrvlgLookUpPidsRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT64)
    public List<Long> pids;

}
