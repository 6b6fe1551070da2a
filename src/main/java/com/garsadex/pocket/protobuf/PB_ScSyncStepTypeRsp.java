/*
 * Response to a step type sync: a result code, the list of step definitions, and a step_doc that
 * is only set when result is 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScSyncStepTypeRsp extends Message {
	/**
	 * proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 步猚定义集合
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_SalesChanceStep> steps;
	/**
	 * 当result为0时，才有下面的step_doc，版本号
	 */
	@ProtoField(tag = 3)
	public PB_SalesChanceStepDoc step_doc;
}
