/*
 * Per-file upload entry holding a token string and a hash string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileUploadResult extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String token;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String hash;
}
