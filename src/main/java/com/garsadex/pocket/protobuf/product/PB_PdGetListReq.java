/*
 * List request with an int32 status and count, an int64 class_id and last_pdid, and a repeated
 * PB_PdInfo list at tag 1. Fields are declared in an order unrelated to their tag numbers, and
 * only the tags fix the encoding.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdGetListReq extends Message {

	// 0:不限制 1:在售 2:停售
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer						status;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long							class_id;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer						count;

	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long							last_pdid;

	// 更新产品数据项
	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_PdInfo>				infos;

}
