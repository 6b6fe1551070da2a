/*
 * Wire reply with an int32 result and a repeated list of PB_OrderTrendInfo entries.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderAnalysisTrendRsp extends Message {

	// 返回结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 趋势分析结果
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_OrderTrendInfo> infos;
}
