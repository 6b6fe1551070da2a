/*
 * Wire protobuf response carrying two optional INT32 fields: result under tag 1 and version under
 * tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcUpdateHpRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;

    public PB_DcUpdateHpRsp() {
    }

}
