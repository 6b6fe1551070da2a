/*
 * One entry of PB_OptLogRecord.opt_logs, holding a single logged change; its tags start at 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

// 客户操作日志
public final class PB_OptLogInfo extends Message {

	/**
	 * Held as a plain INT32 rather than an enum, and PB_OptLogType numbers differ from declaration
	 * order: OPT_MERGE has ordinal 8 but number 7.
	 */
	@ProtoField(tag = 4, type = INT32)
	public Integer type; // 见 PB_OptLogType 的定义

	@ProtoField(tag = 5, type = STRING)
	public String member_name; // 业务成员/字段名称

	@ProtoField(label = REPEATED, tag = 6, type = STRING)
	public List<String> org_value;

	@ProtoField(label = REPEATED, tag = 7, type = STRING)
	public List<String> dest_value;

	@ProtoField(tag = 8, type = STRING)
	public String reason;
	
	@ProtoField(tag = 9, type = STRING)
	public String extend;
}
