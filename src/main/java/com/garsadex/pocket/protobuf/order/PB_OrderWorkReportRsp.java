package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * addcount holds one count per condition, in request order.
 */
public final class PB_OrderWorkReportRsp extends Message {

	/**
	 * 结果: 0=成功,1=失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 统计组
	 */
	@ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> addcount;
}
