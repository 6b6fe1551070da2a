/*
 * Wire protobuf request holding a single optional INT64 did under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取短信剩余量
 *
 */
public final class PB_DsGetRemainReq extends Message {

	public PB_DsGetRemainReq() {
    }
	
	@ProtoField(tag = 1, type = Datatype.INT64)					// 域id
    public Long did;
}
