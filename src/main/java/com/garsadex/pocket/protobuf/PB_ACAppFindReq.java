/*
 * A Wire request with a string findkey, a PB_ACAppFindRange and a 64-bit start_appid; all three
 * fields are optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppFindReq extends Message {

	@ProtoField(tag = 1, type = Datatype.STRING)
	public String findkey;

	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_ACAppFindRange findrange;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long start_appid;
}
