/*
 * Row type for the infos list of PB_PdCusGetListRsp: an int64 pdid and int32 version, a pdname, an
 * int64 price, class_id and unit_id with matching class_name and unit_name strings, an int64
 * bought_num and a double new_sales.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCusGetListInfo extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long		pdid;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer	version;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String	pdname;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long		price;

	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long		class_id;

	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long		unit_id;

	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long		bought_num;

	/**
	 * This tag 8 string sits beside the int64 class_id at tag 5.
	 */
	@ProtoField(tag = 8, type = Datatype.STRING)
	public String	class_name;

	@ProtoField(tag = 9, type = Datatype.STRING)
	public String	unit_name;

	@ProtoField(tag = 10, type = Datatype.DOUBLE)
	public Double 	new_sales;
}
