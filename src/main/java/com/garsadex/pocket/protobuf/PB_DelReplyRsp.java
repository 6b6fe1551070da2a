/*
 * Wire protobuf response with an INT32 result and a repeated failed list of PB_DelFail entries;
 * each entry carries only rid and a result, not the nid sent in PB_DelReplyReq.PB_DelID.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelReplyRsp extends Message
{
    public PB_DelReplyRsp()
    {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_DelFail> failed;

    public static final class PB_DelFail extends Message{
        public PB_DelFail()
        {
        }

        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long rid;
        @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
        public Integer result;
    }

}
