/*
 * Response with an INT32 result code, a repeated PB_WaStatSum list, and wa_sign_type and
 * bound_status as raw INT32 values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetStatSumRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaStatSum> stat_sums;

    /**
     * wa_sign_type is INT32 rather than the PB_WaSignType enum that the request's sign_type uses.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer wa_sign_type;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer bound_status;

}
