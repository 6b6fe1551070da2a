/*
 * Wire protobuf request naming one INT64 cusid under tag 1 and a repeated list of INT64 tkids
 * under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelCusTalksReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long cusid;
    @ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.INT64)
    public List<Long> tkids;

    public PB_DelCusTalksReq() {
    }

}
