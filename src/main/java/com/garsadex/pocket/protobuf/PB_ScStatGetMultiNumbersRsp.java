package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 取得多个销售机会数量应答
 */
public final class PB_ScStatGetMultiNumbersRsp extends Message {
	/**
	 * proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 对应pb_ScStatGetMultiNumbersReq.sconds
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> count;
}
