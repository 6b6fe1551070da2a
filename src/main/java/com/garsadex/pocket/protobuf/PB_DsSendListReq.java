/*
 * Wire protobuf request with an INT64 did, an INT64 send_id and an INT32 count, under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 群发列表请求
 *
 */
public final class PB_DsSendListReq extends Message {

	public PB_DsSendListReq() {
    }
	@ProtoField(tag = 1, type = Datatype.INT64)			// 域id
    public Long did;
	@ProtoField(tag = 2, type = Datatype.INT64)			// 群发id
    public Long send_id;
    
    @ProtoField(tag = 3, type = Datatype.INT32)			// 请求条数
    public Integer count;
}
