package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * How a third-party app is started on Android; download_url and jump_info keep the iOS info's tags.
 */
public final class PB_ACThirdAppAndroidInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String packet_name;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String download_url;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String jump_info;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String action;
}
