/*
 * Wire message naming a system user: a required int64 pid and an optional name string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SysUserInfo extends Message {

	@ProtoField(label = Label.REQUIRED, type = Datatype.INT64, tag = 1)
	public Long pid;

	@ProtoField(type = Datatype.STRING, tag = 2)
	public String name;
}
