package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 电信Tdc通用通知
 * 
 *
 */
public final class PB_TdcNotify extends Message {

	/**
	 * 通知类型
	 */
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public Integer type;

	/**
	 * 通知相关did
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long did;

	/**
	 * 通知相关pid
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long pid;

	/**
	 * ticket
	 */
	@ProtoField(tag = 4, type = Datatype.BYTES)
	public ByteString ticket;

	/**
	 * 唯一代码
	 */
	@ProtoField(tag = 5, type = Datatype.STRING)
	public String unique_index;

	/**
	 * 登录类型
	 */
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer login_type;
}
