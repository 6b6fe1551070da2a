/*
 * Carries a domain record: REQUIRED did and dname, optional unsigned ip, port, user_count, srvid
 * and create_time, a repeated list of PB_SrvmapApp entries, and embedded PB_SrvmapAdmin and
 * PB_SrvmapUsers messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SrvmapDomain extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT64) public Long did;
    @ProtoField(label = REQUIRED, tag = 2, type = STRING) public String dname;
    @ProtoField(tag = 3, type = UINT32) public Integer ip;
    @ProtoField(tag = 4, type = UINT32) public Integer port;
    @ProtoField(tag = 5, type = UINT32) public Integer user_count;
    @ProtoField(label = REPEATED, tag = 6) public List<PB_SrvmapApp> apps;
    /**
     * srvid and create_time are UINT64 values held in a signed Long, so values above
     * 9223372036854775807 read back negative, and Long.toUnsignedString shows their unsigned form.
     */
    @ProtoField(tag = 7, type = UINT64) public Long srvid;
    @ProtoField(tag = 8, type = UINT64) public Long create_time;
    @ProtoField(tag = 9) public PB_SrvmapAdmin admin;
    @ProtoField(tag = 10) public PB_SrvmapUsers users;
}
