package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除应答
 */
public final class PB_SdDeleteRsp extends Message {
	/**
	 * proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 每个视讯的结果
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
	public List<Integer> detail_results;
}
