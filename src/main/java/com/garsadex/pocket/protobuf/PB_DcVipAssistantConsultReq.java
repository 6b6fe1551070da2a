/*
 * Wire protobuf request carrying three optional INT64 ids, did, pid and vip_id, under tags 1, 2
 * and 3 in that order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

// 咨询
public final class PB_DcVipAssistantConsultReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long vip_id;

    public PB_DcVipAssistantConsultReq() {
    }

}
