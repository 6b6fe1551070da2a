/*
 * Wire message describing one person in vote statistics, with pid, name, department name and job
 * title, all optional; PB_VoteItemDetail lists these per option.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VotePersonDetail extends Message {

	/**
	 * 用户pid
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;

	/**
	 * 用户姓名
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String name;

	/**
	 * 部门名
	 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String department;

	/**
	 * 职位
	 */
	@ProtoField(tag = 4, type = Datatype.STRING)
	public String title;
}
