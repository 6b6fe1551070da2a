/*
 * Push message that carries only an int64 id under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubChangePush extends Message {
	@ProtoField(type = Datatype.INT64, tag = 1)
	public Long id;
}
