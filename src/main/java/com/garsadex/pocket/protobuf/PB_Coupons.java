/*
 * Pairs an INT32 coupon id with an INT32 status; this class does not define what the status values
 * mean.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_Coupons extends Message {

	@ProtoField(tag = 1, type = INT32)
	public Integer cid;

	@ProtoField(tag = 2, type = INT32)
	public Integer status;
}
