/*
 * Wire protobuf response with an INT32 result and a repeated failed list of nested PB_DelFail
 * entries, each pairing a REQUIRED nid with a REQUIRED INT32 result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelNotificationRsp extends Message
{
    public PB_DelNotificationRsp()
    {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * Here the list is named failed, while some sibling responses use fails; only the tag 2
     * matters on the wire.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_DelFail> failed;

    public static final class PB_DelFail extends Message{
        public PB_DelFail()
        {
        }

        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long nid;
        @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
        public Integer result;
    }

}
