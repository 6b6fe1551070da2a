/*
 * Push message carrying a single status integer at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * Status is a plain INT32, so receivers must map the number themselves.
 */
public final class PB_DcPushSearchStatus extends Message {

	// 产品状态
	@ProtoField(tag = 1, type = INT32)
	public Integer status;
	
}
