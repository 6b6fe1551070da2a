/*
 * Request that submits one step history record of a sales chance for saving.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScSetStepReq extends Message {
	/**
	 * 步猚历史记录
	 */
	@ProtoField(tag = 1)
	public PB_SalesChanceStepDoc step_doc;
}
