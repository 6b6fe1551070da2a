/*
 * Wire request whose only field is the required full login account string at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthCaptchaSendReq extends Message {

	/**
	 * <pre>
	 *完整登录账号：[企业的英文名或域名]-[帐户的登录名]
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public String login_account;
}
