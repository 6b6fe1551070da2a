/*
 * Wire protobuf response whose int32 result is the only required field. The version, URL, update
 * text lines, update type and server version are optional and may arrive null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AthVersionUpdateRsp extends Message {

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public Integer             result;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String              latest_client_ver;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String              update_url;

    /**
     * Repeated string field: each line of update text is a separate entry, kept in the order it
     * was encoded.
     */
    @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REPEATED)
    public List<String>        update_info;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer             update_type;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public String              server_version;

}
