/*
 * One entry of a download response: a url, a hash string and a per-entry int32 result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileDownloadResult extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String url;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String hash;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer result;
}
