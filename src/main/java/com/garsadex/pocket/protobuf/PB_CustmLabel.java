/*
 * One label's own data: an INT32 id, a STRING name and an INT32 sort_id; PB_CustmLabelRecord wraps
 * it to build the tree.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmLabel extends Message {

	/**
	 * 标签id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer lbl_id;

	/**
	 * 标签名字
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public String lbl_name;

	/**
	 * 排序id
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer sort_id;

}
