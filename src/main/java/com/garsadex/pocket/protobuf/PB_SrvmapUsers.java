/*
 * Wire message of three optional int32 counters, one each for users, online users and active
 * users; any of them may be null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SrvmapUsers extends Message {

	@ProtoField(type = Datatype.INT32, tag = 1)
	public Integer user_count;

	@ProtoField(type = Datatype.INT32, tag = 2)
	public Integer online_count;

	@ProtoField(type = Datatype.INT32, tag = 3)
	public Integer active_count;
}
