/*
 * Class record with an int64 id, a name, an int32 sid and an int64 fid, tagged 1 to 4 in that
 * order.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdClass extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long		id;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public String	name;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer	sid;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long		fid;

}
