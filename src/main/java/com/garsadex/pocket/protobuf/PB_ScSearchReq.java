/*
 * Paged keyword search request for sales chances within a department and user. count sets the page
 * size, and prev_time carries the creation time of the last record already received, 0 on the
 * first call.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScSearchReq extends Message {
	/**
	 * 必填项，部门id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;
	/**
	 * 必填项，用户id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;
	/**
	 * 搜索关键字
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public String keyword;
	/**
	 * 条数
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer count;
	/**
	 * 上条记录创建时间，第一次搜索传0
	 */
	@ProtoField(tag = 5, type = Message.Datatype.INT64)
	public Long prev_time;
}
