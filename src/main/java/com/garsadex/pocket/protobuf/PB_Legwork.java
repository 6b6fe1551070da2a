/*
 * Wire message for one legwork record: INT64 identifiers and times, an INT32 ver, repeated
 * attachments, two map positions and a repeated INT64 list. Every field is optional, so any of
 * them may be null after decoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 外勤消息结构
 */
public final class PB_Legwork extends Message {

    @ProtoField(tag = 1, type = INT64)
    public Long lwid;

    @ProtoField(tag = 2, type = INT64)
    public Long did;

    @ProtoField(tag = 3, type = INT64)
    public Long uid;

    @ProtoField(tag = 4, type = INT64)
    public Long gid;

    @ProtoField(tag = 5, type = INT64)
    public Long lwtime;

    @ProtoField(tag = 6, type = INT32)
    public Integer ver;

    /**
     * Tag 12 is declared before tag 11; Java order has no effect on the encoding.
     */
    @ProtoField(tag = 12, label = REPEATED)
    public List<PB_Attachment> atts;

    /**
     * pos and signout_pos share the PB_MapPostion type but are kept apart by their tags, 11 and
     * 15.
     */
    @ProtoField(tag = 11)
    public PB_MapPostion pos;

    @ProtoField(tag = 13, type = INT64)
    public Long customer_id;

    @ProtoField(tag = 14, label = REPEATED, type = INT64)
    public List<Long> cc;

    @ProtoField(tag = 15)
    public PB_MapPostion signout_pos;

    @ProtoField(tag = 16, type = INT64)
    public Long signout_time;

    @ProtoField(tag = 18, type = INT64)
    public Long sms_uid;

    @ProtoField(tag = 21, type = INT64)
    public Long publish_time;

    @ProtoField(tag = 22, type = INT64)
    public Long modify_time;
}
