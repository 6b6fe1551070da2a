/*
 * Display record for a person who has no service target set: id, name, department name and job
 * title, each boxed or String and null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScUnSetServiceTargetPerson extends Message {
	/**
	 * 未设定目标的人的id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long pid;
	/**
	 * 人员的名字
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public String name;
	/**
	 * 部门名称
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public String depart_name;
	/**
	 * 职位
	 */
	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public String title;
}
