/*
 * Key for one person's extra sign-in statistics, sent as extra_sign_key in
 * PB_WaGetExtraStatDetailReq.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 统计个人签到的主键 **/
public final class PB_WaExtraStatSignKey extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long order_id;

	// 查看主人第几次补签
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;
}
