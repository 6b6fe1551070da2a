/*
 * Wire request carrying a unit id and a repeated list of PB_Person admins.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 设置管理员协议
 * 
 */
public final class PB_RstGetAdminReq extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 管理员列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> admins;

	/**
	 * Optional INT32 field at tag 3, sent alongside the admin list.
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer auditor;

}
