/*
 * Wire request for password recovery, keyed by the required full login account. The other fields
 * are optional: the chosen domain's did from PB_AthFindPasswordDomainInfo, a captcha, the new
 * password as bytes, the administrator unique_code, and the INT32 inc_captcha flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthFindPasswordReq extends Message {

	/**
	 * <pre>
	 *完整登录账号：[企业的英文名或域名]-[帐户的登录名]
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public String login_account;

	/**
	 * <pre>
	 *当前选择的域的did
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long did;

	/**
	 * <pre>
	 *验证码
	 * </pre>
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public String captcha;

	/**
	 * <pre>
	 *加密后的password
	 * </pre>
	 */
	@ProtoField(tag = 4, type = Message.Datatype.BYTES)
	public ByteString new_password;

	/**
	 * <pre>
	 *选择出的管理员的用于发送验证码和找回密码的id
	 * </pre>
	 */
	@ProtoField(tag = 5, type = Message.Datatype.STRING)
	public String unique_code;

	/**
	 * <pre >
	 * 是否包含验证码
	 * </pre>
	 */
	@ProtoField(tag = 6, type = Message.Datatype.INT32)
	public Integer inc_captcha;
}
