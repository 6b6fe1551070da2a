package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Detail refresh; orders and fails split the requested orders.
 */
public final class PB_OrdersGetDetailRsp extends Message {

	/**
	 * 结果,1=没有权限,2=删除,3=不存在,0=成功
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 查询到的合同
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Order> orders;

	/**
	 * 失败的合同
	 */
	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_OrderFail> fails;

}
