/*
 * Wire request resolving a batch of login accounts to pids within domain did; no field uses tag 2,
 * so the list sits at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AthGetPidsReq extends Message {

	/**
	 * <pre>
	 *查到pid后可以直接使用did
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	/**
	 * <pre>
	 *需要获取pid的账户账号登陆
	 * </pre>
	 */
	@ProtoField(tag = 3, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
	public List<String> login_accounts;
}
