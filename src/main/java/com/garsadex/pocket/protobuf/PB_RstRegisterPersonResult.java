/*
 * Per-account registration outcome holding a required account string and a required
 * PB_RstAccountStatus, so both must be set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstRegisterPersonResult extends Message {

	/** 账号 */
	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
	public String account;
	@ProtoField(tag = 2, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_RstAccountStatus result;

}
