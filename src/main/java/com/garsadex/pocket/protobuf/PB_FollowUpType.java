/*
 * Follow-up type enum in which customer follow-up encodes as 0 and sales follow-up as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_FollowUpType {

	@ProtoEnum(0)
	CUSTOMER_FOLLOWUP,      //客户跟进
	
	@ProtoEnum(1)
	SALESCHANCE_FOLLOWUP    //销售跟进
	
}
