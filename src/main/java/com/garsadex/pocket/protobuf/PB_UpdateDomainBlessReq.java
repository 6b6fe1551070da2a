/*
 * Wire request wrapping one PB_DomainBless message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_UpdateDomainBlessReq extends Message {

	@ProtoField(tag = 1)
	public PB_DomainBless domain_bless;	
}
