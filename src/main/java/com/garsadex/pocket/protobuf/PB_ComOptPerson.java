/*
 * Identifies an operator by numeric pid and name; both fields are optional, so either may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ComOptPerson extends Message 
{
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;
	
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String name;
}
