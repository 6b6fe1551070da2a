/*
 * Wire protobuf request holding a repeated list of nested PB_DelID entries; each entry names one
 * item by a REQUIRED INT64 nid together with a REQUIRED INT64 rid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除回复
 *
 */
public final class PB_DelReplyReq extends Message {
	
	public static final class PB_DelID extends Message {
		
		@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long nid;
        @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
        public Long rid;

        public PB_DelID() {
        }
    }

    public PB_DelReplyReq() {
    }

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_DelID> id;
}
