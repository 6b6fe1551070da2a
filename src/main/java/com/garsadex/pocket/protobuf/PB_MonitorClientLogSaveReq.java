package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Client logs (crash files) sent for saving, with who sent them from which company and device type.
 */
public final class PB_MonitorClientLogSaveReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_MonitorClientLog> logs;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String user;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String domain;

    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public PB_ClientDevType cdt;
}
