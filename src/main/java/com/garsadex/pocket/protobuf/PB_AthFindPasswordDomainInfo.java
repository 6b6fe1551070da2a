/*
 * Wire message describing one domain offered during password recovery, returned as a list by
 * PB_AthFindPasswordRsp. Only did is required; the domain name, administrator pid and
 * administrator display name are optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthFindPasswordDomainInfo extends Message {

	/**
	 * <pre>
	 *域id
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long did;

	/**
	 * <pre>
	 *域名
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public String dname;

	/**
	 * <pre>
	 *管理员用户pid,用于同查看后台返回的properties中发送指令用
	 * </pre>
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long admin_pid;

	/**
	 * <pre >
	 *管理员用户名，界面上显示要用这个
	 * </pre>
	 */
	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public String admin_name;
}
