/*
 * Message of two optional STRING fields, identity and name; PB_WaStatSum holds a repeated list of
 * them.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaWifiInfo extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.STRING)
	public String identity;

	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public String name;
}
