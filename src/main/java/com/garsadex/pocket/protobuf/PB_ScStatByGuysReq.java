package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 所有达到条件的销售机会请求[后台用]，按受人来统计
 */
public final class PB_ScStatByGuysReq extends Message {
	/**
	 * 统计条件
	 */
	@ProtoField(tag = 1)
	public PB_ScStatCond scond;
}
