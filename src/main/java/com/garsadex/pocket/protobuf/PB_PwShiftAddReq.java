/*
 * Request message wrapping a single PB_PwShift in sf under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftAddReq extends Message {

	@ProtoField(tag = 1)
    public PB_PwShift sf;
}
