/*
 * Wire protobuf response with an INT32 result under tag 1 and an INT64 remain count under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取短信剩余量
 *
 */
public final class PB_DsGetRemainRsp extends Message {

	public PB_DsGetRemainRsp() {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, type = Datatype.INT64)					// 短信剩余量
    public Long remain;
}
