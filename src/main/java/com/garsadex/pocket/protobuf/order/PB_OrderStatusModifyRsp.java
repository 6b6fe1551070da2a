package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Batch status result; fails lists orders that did not change.
 */
public final class PB_OrderStatusModifyRsp extends Message {

	/**
	 * 结果: 1=参数错误,2=权限错误,3=服务器错误, 4.错误(一个或一个以上订单修改失败)
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * Orders whose status change failed.
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_OrderFail> fails;
}
