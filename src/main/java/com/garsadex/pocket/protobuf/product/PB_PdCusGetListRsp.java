/*
 * Response carrying an int32 result, a repeated list of PB_PdCusGetListInfo rows, an int64
 * pd_total, a Boolean end flag and a double new_sales, on tags 1 to 5.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdCusGetListRsp extends Message {

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdCusGetListInfo>	infos;

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer						result;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long							pd_total;

	@ProtoField(tag = 4, type = Datatype.BOOL)
	public Boolean						end;

	@ProtoField(tag = 5, type = Datatype.DOUBLE)
	public Double 						new_sales;
}
