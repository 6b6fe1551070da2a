/*
 * Wire protobuf request with one optional INT32 version field under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcSyncStartImageReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer version;

    public PB_DcSyncStartImageReq() {
    }

}
