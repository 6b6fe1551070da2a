/*
 * Request message carrying a repeated list of 64-bit b_ids, encoded under tag 1 through Wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetBaseReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> b_ids;
}
