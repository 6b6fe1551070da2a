/*
 * Wire protobuf response with an INT32 result under tag 1 and an INT64 bill_cnt under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 短信计费响应
 *
 */
public final class PB_DsBillRsp extends Message {

	public PB_DsBillRsp() {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, type = Datatype.INT64)					// 短信计费
    public Long bill_cnt;
}
