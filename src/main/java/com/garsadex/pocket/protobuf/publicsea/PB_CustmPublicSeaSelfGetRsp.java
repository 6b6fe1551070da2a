package com.garsadex.pocket.protobuf.publicsea;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 
 * 公海客户 个人领取 rsp
 * 
 */
public final class PB_CustmPublicSeaSelfGetRsp extends Message {

	/**
	 * 返回值
	 * <p>
	 * 0 代表操作成功
	 * <p>
	 * 1 代表数量超过上限，需要提示此次刷新的超时时间 2 代表获取数据失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 领取成功的时间戳
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long limit;

	/**
	 * 协助的客户
	 */
	@ProtoField(tag = 3)
	public PB_Customer custm;

}
