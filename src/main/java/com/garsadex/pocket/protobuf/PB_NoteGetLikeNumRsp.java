/*
 * Like-count reply: an overall INT32 result beside a repeated list of nested PB_Num entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteGetLikeNumRsp extends Message {
    /**
     * Each entry pairs a required note id with its required INT32 like_num.
     */
    public static final class PB_Num extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
        public Long id;
        @ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
        public Integer like_num;
    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public java.util.List<PB_Num> num;
}
