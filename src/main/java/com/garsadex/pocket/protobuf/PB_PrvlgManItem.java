/*
 * One manager entry: a type number, name, description, ordinal, handler person IDs, verifier
 * person IDs and verifier description. PB_PrvlgManGetRsp returns these in lists, and
 * PB_PrvlgManUpdateReq sends one at a time. Every field is optional, so a receiver may get any of
 * them as null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrvlgManItem extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer type; // 类型id

	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public String name; // 名字

	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public String desc; // 描述

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer no; // 序号

	@ProtoField(label = Message.Label.REPEATED, tag = 6, type = Message.Datatype.INT64)
	public List<Long> man_pids; // 处理的人员列表

	@ProtoField(label = Message.Label.REPEATED, tag = 10, type = Message.Datatype.INT64)
	public List<Long> verify_pids; // 审核人员的pid

	@ProtoField(tag = 11, type = Message.Datatype.STRING)
	public String verify_desc; // 审核人员的描述
}
