/*
 * Wire protobuf request that carries a ticket as raw bytes together with client details. Only did,
 * pid and ticket are declared required. The other seven fields are optional and are left out of
 * the encoding while null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthSecureVerifyTicketReq extends Message {

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
    public Long    did;

    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.INT64)
    public Long    pid;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer cdt;

    /**
     * Raw bytes rather than a string, so the ticket is passed along unchanged, with no character
     * encoding applied.
     */
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.BYTES)
    public ByteString ticket;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public String  client_version;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public String  unique_code;

    @ProtoField(tag = 7, type = Datatype.STRING)
    public String  device_info;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer ip_pool_ver;

    @ProtoField(tag = 9, type = Datatype.STRING)
    public String android_unique_flag;

    @ProtoField(tag = 10, type = Datatype.STRING)
    public String client_system;

}
