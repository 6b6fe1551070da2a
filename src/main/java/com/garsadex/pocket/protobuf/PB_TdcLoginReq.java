package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 电银登陆PC端到电信请求
 * 
 *
 */
public final class PB_TdcLoginReq extends Message {

	/**
	 * Tdc信息
	 */
	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
	public String tdc_info;

	/**
	 * PC端用户所在公司did
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long did;

	/**
	 * PC端用户pid
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long pid;

	/**
	 * 登陆ticket
	 */
	@ProtoField(tag = 4, type = Datatype.BYTES, label = Label.REQUIRED)
	public ByteString ticket;
	
	/**
	 * 登陆类型
	 */
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer login_type;
}
