/*
 * Wire protobuf request that wraps one PB_DcHomePage message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcUpdateHpReq extends Message {
	
	@ProtoField(tag = 1)
    public PB_DcHomePage hp;

    public PB_DcUpdateHpReq() {
    }

}
