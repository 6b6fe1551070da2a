/*
 * Wire protobuf request carrying only a repeated list of INT64 lwids under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除跟进
 *
 */
public final class PB_DelLegworksReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> lwids;

    public PB_DelLegworksReq() {
    }

}
