/*
 * Wire protobuf response that pairs an INT32 result code (tag 1) with an embedded PB_DcHomePage
 * message (tag 2).
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcSyncHpRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2)
    public PB_DcHomePage hp;

    public PB_DcSyncHpRsp() {
    }

}
