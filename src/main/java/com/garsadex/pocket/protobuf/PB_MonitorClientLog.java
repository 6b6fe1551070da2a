/*
 * Client log upload that pairs a required log name with its required content, held as a Wire
 * ByteString so raw bytes pass through with no character encoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_MonitorClientLog extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String logname;
    @ProtoField(tag = 2, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public ByteString content;
}
