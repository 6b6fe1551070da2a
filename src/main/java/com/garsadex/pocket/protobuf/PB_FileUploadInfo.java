/*
 * One file to upload: a required hash with optional int64 e_time and size values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileUploadInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String hash;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long e_time;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long size;
}
