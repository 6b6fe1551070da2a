/*
 * Wire protobuf response with an INT32 result and a repeated failed list of nested PB_DelFail
 * entries, each holding a tid and a result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DeleteTaskRsp extends Message {

	/**
	 * Unlike the same-named classes in sibling responses, tid and result are optional here, so
	 * either can be null after decoding.
	 */
	public static final class PB_DelFail extends Message{

		@ProtoField(tag = 1, type = Datatype.INT64)
        public Long tid;							//任务id
        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer result;						//删除的结果
    }

    public PB_DeleteTaskRsp() {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_DelFail> failed;

    
}
