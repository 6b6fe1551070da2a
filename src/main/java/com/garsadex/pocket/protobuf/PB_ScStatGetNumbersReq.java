package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 取得符合条件的销售机会数量
 */
public final class PB_ScStatGetNumbersReq extends Message {
	/**
	 * 统计条件
	 */
	@ProtoField(tag = 1)
	public PB_ScStatCond scond;
}
