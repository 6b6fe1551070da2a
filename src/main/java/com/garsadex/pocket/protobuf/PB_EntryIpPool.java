/*
 * Versioned list of PB_EntryIp entries: an int32 version plus the entries, repeated under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_EntryIpPool extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_EntryIp> ips;
}
