package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除视讯
 */
public final class PB_SdDeleteReq extends Message {
	/**
	 * 视讯id列表
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> sids;
	/**
	 * 创建组还是个人、，如果是个人则不可以删除公共视讯（entry_type确保是个人创建，则不会删除公共视讯 ）
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer entry_type;
}
