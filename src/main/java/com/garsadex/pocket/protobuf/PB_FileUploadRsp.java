/*
 * Upload response with an overall int32 result, repeated PB_FileUploadResult entries, sys_type and
 * ssl, and an upload_host and upload_port pair.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FileUploadRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_FileUploadResult> results;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer sys_type;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer ssl;

    /**
     * Tag 5 is not assigned in this class, because each field is identified on the wire by its tag
     * number and not by its position.
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String upload_host;

    /**
     * A UINT32 held in an Integer; port numbers up to 65535 fit with no sign issue.
     */
    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public Integer upload_port;
}
