package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 电银登陆PC端到电信返回
 * 
 *
 */
public final class PB_TdcLoginRsp extends Message {

	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32)
	public Integer result;
}
