/*
 * Wire message holding one int32 result code, which is null when absent from the encoded bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 删除模板response.
 */
public final class PB_TPDelTemplatesRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
}
