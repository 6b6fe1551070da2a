/*
 * Reply to a note add, carrying an INT32 result along with the note's INT64 id and publish time;
 * each reads as null if omitted.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteAddNoteRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long id;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long publish_time;	//服务器返回给客户端
}
