/*
 * Upload callback message: a required hash, then bucket, type, an int64 size and image_info,
 * followed by web_server, web_client and end_user strings.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileUploadCbReq extends Message {

    /**
     * This is the only REQUIRED field in the message; every other field may be left null.
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String hash;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String bucket;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String type;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long size;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String image_info;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String web_server;

    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String web_client;

    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String end_user;
}
