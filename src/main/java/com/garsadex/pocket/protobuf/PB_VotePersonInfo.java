/*
 * Wire message for one employee, with pid, name, account and department name, all optional; it
 * carries an account where PB_VotePersonDetail carries a title.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VotePersonInfo extends Message {
	
	/**
	 * 员工ID
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;
	
	/**
	 * 员工姓名
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String name;
	
	/**
	 * 员工账号
	 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String account;
	
	/**
	 * 部门
	 */
	@ProtoField(tag = 4, type = Datatype.STRING)
	public String depname;
}
