/*
 * Wire message that pairs an extra sign-in's sync info with a delete id and a PB_WaInfo attendance
 * record.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 补签同步总返回协议 **/
public final class PB_WaExtraSignSyncResult extends Message {

	@ProtoField(tag = 1)
	public PB_WaExtraSignSyncInfo extra_sign;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long delete_id;

	@ProtoField(tag = 3)
	public PB_WaInfo wa_info;
}
