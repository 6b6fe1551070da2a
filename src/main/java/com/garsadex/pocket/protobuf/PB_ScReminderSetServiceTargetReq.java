/*
 * Request naming a year and the person ids to remind about their service target; a repeated pids
 * list may be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScReminderSetServiceTargetReq extends Message {
	/**
	 * 年份信息
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer year;
	/**
	 * 要提醒的人员id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> pids;
}
