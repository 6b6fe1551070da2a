package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Tags skip from 6 to 11; existing tag numbers must stay fixed to keep wire compatibility.
 */
public final class PB_RpReply extends Message
{

    public static enum PB_Type
    {
        @ProtoEnum(0)
        TXT,
        @ProtoEnum(1)
        LIKE;

        private PB_Type()
        {
        }
    }

    @ProtoField(tag=1, type=Message.Datatype.ENUM)
    public PB_RpModule module;
    /**
     * REQUIRED; encoding a PB_RpReply without subid fails, including one nested in other messages.
     */
    @ProtoField(tag=2, type=Message.Datatype.INT64, label=Message.Label.REQUIRED)
    public Long subid;
    @ProtoField(tag=3, type=Message.Datatype.INT64)
    public Long subuid;
    @ProtoField(type=Message.Datatype.INT64, tag=4)
    public Long did;
    @ProtoField(type=Message.Datatype.INT64, tag=5)
    public Long uid;
    @ProtoField(tag=6, type=Message.Datatype.INT64)
    public Long rid;
    @ProtoField(tag=11, type=Message.Datatype.ENUM)
    public PB_Type type;
    @ProtoField(tag=12, type=Message.Datatype.INT64, label=Message.Label.REPEATED)
    public List<Long>  reply_to;
    @ProtoField(tag=13, type=Message.Datatype.STRING)
    public String content;
    @ProtoField(tag=14, type=Message.Datatype.INT64)
    public Long publish_time;

    /**
     * Repeated message field; atts may be empty.
     */
    @ProtoField(tag=15, label=Message.Label.REPEATED)
    public List<PB_Attachment> atts;
}
