/*
 * Message carrying an int32 result, a web_client string and the file's hash, type, int64 size and
 * image_info string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileNotifyUploadOver extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String web_client;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String hash;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String type;

    /**
     * This int64 size matches the size field of PB_FileUploadCbReq, but it uses tag 5 here and tag
     * 4 there.
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long size;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String image_info;
}
