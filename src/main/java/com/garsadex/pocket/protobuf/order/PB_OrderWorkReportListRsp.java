package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * One page of report orders; result 0 means success.
 */
public final class PB_OrderWorkReportListRsp extends Message {

	/**
	 * 结果: 0=成功,1=失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 合同列表
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Order> orders;

}
