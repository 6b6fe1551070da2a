/*
 * Wire protobuf request in which only client_version is declared required. cdt and client_system
 * are optional and are omitted from the encoding while null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthVersionUpdateReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer cdt;

    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public String  client_version;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String  client_system;

}
