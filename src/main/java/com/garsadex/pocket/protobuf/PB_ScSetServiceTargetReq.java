/*
 * Request wrapping one PB_ScServiceTarget, which holds a year, a person and monthly target
 * amounts.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScSetServiceTargetReq extends Message {
	/**
	 * 服务目标数据项
	 */
	@ProtoField(tag = 1)
	public PB_ScServiceTarget target;
}
