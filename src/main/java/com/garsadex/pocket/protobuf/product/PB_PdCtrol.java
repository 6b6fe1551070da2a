/*
 * Eight Boolean flags on tags 1 and 3 to 9, with no field here holding tag 2. Each is a boxed
 * Boolean, so null (not sent) stays distinct from false.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCtrol extends Message {

	@ProtoField(tag = 1, type = Datatype.BOOL)
	public Boolean pdname;

	@ProtoField(tag = 3, type = Datatype.BOOL)
	public Boolean price;

	@ProtoField(tag = 4, type = Datatype.BOOL)
	public Boolean status;

	@ProtoField(tag = 5, type = Datatype.BOOL)
	public Boolean desc;

	@ProtoField(tag = 6, type = Datatype.BOOL)
	public Boolean cla;

	@ProtoField(tag = 7, type = Datatype.BOOL)
	public Boolean unit;

	@ProtoField(tag = 8, type = Datatype.BOOL)
	public Boolean prop;

	@ProtoField(tag = 9, type = Datatype.BOOL)
	public Boolean att;

}
