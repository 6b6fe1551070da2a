/*
 * Wire protobuf request holding one optional INT32 version under tag 1; an unset field stays null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcSyncHpReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer version;

    public PB_DcSyncHpReq() {
    }

}
