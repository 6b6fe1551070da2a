/*
 * Wire request for a paged customer search within one unit: findkey is REQUIRED, paging starts at
 * start_pid and asks for count rows, and exclude_pids lists customers to leave out.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 查找客户的请求协议
 * 
 */
public final class PB_RstFindPersonReq extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 需要查找的字符串 */
	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
	public String findkey;

	/** 从第几条数据开始返回 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long start_pid;

	/** 需要返回的条数 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer count;

	/** 排除的pids列表 */
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> exclude_pids;

	/**
	 * Tag 6 declares no Datatype, so Wire treats it as an optional nested PB_PersonContral
	 * message.
	 */
	@ProtoField(tag = 6)
	public PB_PersonContral pc;
}
