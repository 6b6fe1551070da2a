/*
 * Wire response to PB_AthGetPidsReq: a result code and a list of results.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AthGetPidsRsp extends Message {

	/**
	 * <pre>
	 *错误码,重名账号不认为错
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	/**
	 * Each entry pairs an account with its pid; check the pid for null before use.
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_AthGetPidsResult> results;
}
