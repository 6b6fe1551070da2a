package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 取得人员可见的所有销售机会条目
 */
public final class PB_ScStatGetPermitionScidsReq extends Message {
	/**
	 * 操作者部门id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;
	/**
	 * 申请者id：可以是任意同事
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;
}
