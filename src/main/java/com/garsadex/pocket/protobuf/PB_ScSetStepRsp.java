/*
 * Response to a step update, returning a result code together with the step history record as the
 * server holds it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScSetStepRsp extends Message {
	/**
	 * 更新结果
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 步猚历史记录信息
	 */
	@ProtoField(tag = 2)
	public PB_SalesChanceStepDoc step_doc;
}
