package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

// 客户操作记录
public final class PB_OptLogRecord extends Message {
	// 客户的操作日志ID
	/** 必选 */
	@ProtoField(label = REQUIRED, tag = 1, type = INT64)
	public Long id;

	/** 客户id */
	@ProtoField(tag = 2, type = INT64)
	public Long custmid;

	/** 操作人信息 */
	@ProtoField(tag = 3)
	public PB_OptPerson opt_person;

	/** 操作时间 */
	@ProtoField(tag = 4, type = INT64)
	public Long opt_time;

	/** 客户操作 */
	@ProtoField(label = REPEATED, tag = 5)
	public List<PB_OptLogInfo> opt_logs;

	/** 备注 */
	@ProtoField(tag = 6, type = STRING)
	public String note;
}
