/*
 * Carries one app entry with REQUIRED srvtype, ip and port plus an optional mdbg_port, all
 * unsigned 32-bit values held in Java Integers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SrvmapApp extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = UINT32) public Integer srvtype;
    /**
     * UINT32 values above 2147483647 read back negative; for example 3000000000 arrives as
     * -1294967296, and Integer.toUnsignedLong recovers it.
     */
    @ProtoField(label = REQUIRED, tag = 2, type = UINT32) public Integer ip;
    @ProtoField(label = REQUIRED, tag = 3, type = UINT32) public Integer port;
    @ProtoField(tag = 4, type = UINT32) public Integer mdbg_port;
}
