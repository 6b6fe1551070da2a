/*
 * Push message carrying one changed step history record of a sales chance.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScStepPush extends Message {
	@ProtoField(tag = 1)
	public PB_SalesChanceStepDoc step_doc;
}
