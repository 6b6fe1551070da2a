/*
 * Wire protobuf response with an overall INT32 result and a repeated list of nested PB_DelFail
 * entries, each pairing a tkid with its own INT32 result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelCusTalksRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_DelFail> fails;

    public PB_DelCusTalksRsp() {
    }

    /**
     * Both fields of this PB_DelFail are marked REQUIRED in the schema, so an entry is expected to
     * carry both tkid and result.
     */
    public static final class PB_DelFail extends Message {
		@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long tkid;
        @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
        public Integer result;

        public PB_DelFail() {
        }

    }

}
