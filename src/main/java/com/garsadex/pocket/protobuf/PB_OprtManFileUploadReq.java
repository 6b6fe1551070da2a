/*
 * Upload request for a domain did and a provider pid, listing files as repeated PB_Attachment and
 * carrying an INT32 operation type; every field is optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtManFileUploadReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;	// 域Id

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;	// 供应方id

    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public java.util.List<PB_Attachment> docs;	// 文件

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer type;	// 操作类型

}
