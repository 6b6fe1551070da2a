/*
 * Wire protobuf response with a result code plus optional account, version-update, address and
 * server data. Every field is optional, so a reader must allow for null in each one. The repeated
 * string fields update_info and ips keep the order in which their entries were encoded. ip_pool
 * nests a PB_EntryIpPool message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AthSecureVerifyTicketRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer             result;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String              domain_name;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String              login_account;

    @ProtoField(tag = 4, type = Datatype.BYTES)
    public ByteString          ticket;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public String              latest_client_ver;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public String              update_url;

    @ProtoField(tag = 7, type = Datatype.STRING, label = Label.REPEATED)
    public List<String>        update_info;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer             web_status;

    @ProtoField(tag = 9, type = Datatype.INT32)
    public Integer             ptype;

    @ProtoField(tag = 10, type = Datatype.STRING)
    public String              server_version;

    @ProtoField(tag = 11, type = Datatype.STRING, label = Label.REPEATED)
    public List<String>        ips;

    @ProtoField(tag = 12, type = Datatype.INT64)
    public Long                server_time;

    /**
     * Declared UINT32 but held in a signed Integer, so values above 2147483647 read as negative;
     * for example, 4294967295 arrives as -1.
     */
    @ProtoField(tag = 13, type = Datatype.UINT32)
    public Integer             sheet_status;

    @ProtoField(tag = 14, type = Datatype.INT32)
    public Integer             update_type;

    /**
     * With no explicit type, the annotation falls back to its default, and the field is encoded as
     * the nested PB_EntryIpPool message.
     */
    @ProtoField(tag = 15)
    public PB_EntryIpPool      ip_pool;

    @ProtoField(tag = 16, type = Datatype.INT32)
    public Integer             is_private_cloud;

}
