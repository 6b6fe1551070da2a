package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 商品记录
 */
public final class PB_CustmGoodsStatus extends Message {

	/**
	 * 商品类型id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer type;

	/**
	 * 是否购买
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer bought;

	/**
	 *  到达lifetime,以时间戳表示（例如1307607651，单位是秒）
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long deadline;

}
