/*
 * Cancel request carrying an optional company ID, a REQUIRED operator ID and PB_Privilege entries.
 * Each entry names a module together with its groups and persons.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

// 请求
public final class PB_PrivilegeCancelReq extends Message {
	@ProtoField(tag = 1, type =  Message.Datatype.INT64)
	public Long did; // 企业id

	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT64)
	public Long pid; // 操作者id

	/**
	 * These are the same PB_Privilege entries that the response lists back.
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 3)
	public List<PB_Privilege> privileges; // 权限及其所属人员列表
}
