package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取PC端Tdc信息回应
 *
 */
public final class PB_TdcGetRsp extends Message {

	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32)
	public Integer result;

	/**
	 * 返回Tdc信息
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String tdc_info;

	/**
	 * PC启动网页的唯一代码（网页启动的时候由PC端传入）
	 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String unique_index;
	
	/**
	 * Tdc有效期相对时间,相对有效时间由客户端判断
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long time_limit;
}
