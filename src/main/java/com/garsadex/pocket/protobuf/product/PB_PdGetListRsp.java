/*
 * Response with an int32 result, a repeated int64 dels list, and two repeated lists, updates of
 * PB_Product and sales_infos of PB_PdSalesInfo, tagged 1 to 4 in declaration order.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdGetListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer					result;

	@ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
	public List<Long>				dels;

	// user_role = 2时携带
	@ProtoField(label = Label.REPEATED, tag = 3)
	public List<PB_Product>			updates;

	// user_role = 3时携带产品销售数据
	@ProtoField(label = Label.REPEATED, tag = 4)
	public List<PB_PdSalesInfo>		sales_infos;

}
