/*
 * One privilege record on the wire: a REQUIRED id, version and type, then an optional name,
 * description, availability, owner, privileges, status and modify time.
 * PB_PrivilegeRecordVersionInfo carries an id and version of the same INT64 and INT32 types.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

// 权限登记。表示了在某一时刻前的所有授权情况
public final class PB_PrivilegeRecord extends Message {

	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
	public Long id; // 一条记录的id

	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT32)
	public Integer version; // 版本号

	@ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.ENUM)
	public PB_PrivilegeType type; // 权限登记类型

	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public String name; // 权限登记名字

	@ProtoField(tag = 5, type = Message.Datatype.STRING)
	public String desc; // 权限登记描述

	/**
	 * Availability comes from PB_PrivilegeAvail, whose values start at 1.
	 */
	@ProtoField(tag = 6, type = Message.Datatype.ENUM)
	public PB_PrivilegeAvail pa;

	@ProtoField(tag = 7)
	public PB_PrivilegeOwner owner; // 拥有权限的人或分组

	/**
	 * Each entry is a PB_Privilege, which names one module with its groups and persons.
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 8)
	public List<PB_Privilege> privileges; // 拥有的权限

	/**
	 * Status comes from PB_PrivilegeStatus (0 enabled, 1 disabled) and is kept apart from pa.
	 */
	@ProtoField(tag = 9, type = Message.Datatype.ENUM)
	public PB_PrivilegeStatus status;

	@ProtoField(tag = 10, type = Message.Datatype.INT64)
	public Long modify_time;

}
